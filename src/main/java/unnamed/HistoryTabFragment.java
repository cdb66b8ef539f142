package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrotix.listen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Video and Audio history tabs. The tab indicator and divider use the accent colour and
 * are recoloured on every colour-style broadcast.
 */
public class HistoryTabFragment extends Fragment {

    private Activity activity;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private View divider;

    private HistoryVideoFragment historyVideoFragment;
    private HistoryListFragment historyListFragment;
    private AppSettings prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_history, container, false);
        activity = getActivity();
        prefs = new AppSettings(activity);
        initViews(view);
        // Runs after initViews because it uses tabLayout and divider.
        applyThemeColors();
        registerColorReceiver();
        return view;
    }

    private void initViews(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        historyVideoFragment = new HistoryVideoFragment();
        historyListFragment = new HistoryListFragment();
        fragments.add(historyVideoFragment);
        fragments.add(historyListFragment);

        // The titles must stay in the same order as the fragments list, index for index.
        List<String> titles = new ArrayList<>();
        titles.add("Video");
        titles.add("Audio");

        pagerAdapter.setPages(fragments, titles);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        // Equals the page count (2), so both history pages stay alive when switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // With false, the tabs are not rebuilt when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, false);
        divider = view.findViewById(R.id.view_tab_divider);
    }

    private void applyThemeColors() {
        ColorTheme theme = prefs.getColorTheme();
        tabLayout.setSelectedTabIndicatorColor(theme.getAccentColor());
        divider.setBackgroundColor(theme.getAccentColor());
    }

    private void registerColorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
        activity.registerReceiver(colorReceiver, filter);
    }

    private BroadcastReceiver colorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("action.myz.INTENT_CHANGE_COLOR_STYLE")) {
                applyThemeColors();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Uses the activity stored in onCreateView, the same one the receiver was registered on.
        activity.unregisterReceiver(colorReceiver);
        super.onDestroy();
    }
}
