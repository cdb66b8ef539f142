/*
 * Hosts two pager tabs, a video playlist list and an audio playlist list, under a tab strip tinted
 * with the chosen theme color. onCreateView builds the pager and tabs in initViews before
 * applyThemeColor, which needs tabLayout and tabDivider to exist. It then registers a receiver
 * that reapplies the color whenever the change-color broadcast arrives. The page listener records
 * the selected page index in currentTab, and onDestroy unregisters the receiver from the same
 * activity it was registered on.
 */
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

public class HistoryTabsFragment extends Fragment {
	private AppSettings settings;
	private Activity activity;
	private TabLayout tabLayout;
	private View tabDivider;
	private SearchPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private MyPlaylistVideoFragment videoFragment;

	private MyPlaylistAudioFragment audioFragment;

	/**
	 * Index of the selected page: 0 is Video and 1 is Audio, following the order in which
	 * initViews adds the fragments.
	 */
	public int currentTab = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main_history, container,
				false);
		activity = getActivity();
		settings = new AppSettings(activity);
		initViews(v);
		applyThemeColor();
		registerColorReceiver();
		return v;
	}

	private void initViews(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());

		List<Fragment> listFragments = new ArrayList<Fragment>();

		videoFragment = new MyPlaylistVideoFragment();
		audioFragment = new MyPlaylistAudioFragment();

		listFragments.add(videoFragment);
		listFragments.add(audioFragment);

		// Titles are added in the same order as the fragments, since the pager pairs each title
		// with the page at the same index.
		List<String> listTitles = new ArrayList<String>();
		listTitles.add("Video");
		listTitles.add("Audio");

		pagerAdapter.setPages(listFragments, listTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// A limit equal to the page count (2) keeps both fragments alive, so each keeps its loaded
		// list and receiver while the other tab is shown.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						setCurrentTab(pos);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

				});

		tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
		// With autoRefresh false, the tab strip builds its tabs from the adapter now and does not
		// rebuild them when the adapter's contents change later.
		tabLayout.setupWithViewPager(viewPager, false);

		tabDivider = v.findViewById(R.id.view_tab_divider);
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	/**
	 * Reads the theme from settings on every call, so a broadcast applies whatever color is
	 * current at that moment.
	 */
	private void applyThemeColor() {
		ColorTheme colorTheme = settings.getColorTheme();
		tabLayout.setSelectedTabIndicatorColor(colorTheme.getPrimaryColor());
		tabDivider.setBackgroundColor(colorTheme.getPrimaryColor());
	}

	private void registerColorReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
		activity.registerReceiver(colorReceiver, intentFilter);
	}

	/**
	 * Compares the action string before acting, so only the change-color action triggers a
	 * recolor.
	 */
	private BroadcastReceiver colorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.myz.INTENT_CHANGE_COLOR_STYLE")) {
				applyThemeColor();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Uses the activity captured in onCreateView, the same one the receiver was registered on.
		activity.unregisterReceiver(colorReceiver);
		super.onDestroy();
	}

	/**
	 * Always returns true.
	 */
	public boolean isTabsEnabled() {
		return true;
	}

}
