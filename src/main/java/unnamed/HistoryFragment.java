/*
 * Shows a fixed menu list through HistoryAdapter and turns each tap into an action that depends on
 * the logged-in flag in AppSettings. onCreateView caches the activity and creates prefs, then
 * setupViews builds the list, and only after that registerReceiver subscribes to three broadcasts
 * that redraw the list. A tap on row 0 to 5 broadcasts a sign-in request when the user is not
 * logged in. Otherwise it opens a keyword search, a playlist screen or a subscriptions screen, or
 * it broadcasts a sign-out. onDestroy removes the receiver from the same activity it was
 * registered on.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.ui.MyPlaylistYoutubeActivity;
import com.renrotix.listen.ui.SubscribeActivity;
import com.renrotix.listen.ui.VideoYoutubeActivity;

public class HistoryFragment extends Fragment  {

    private View rootView;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private View emptyView;
    /**
     * Cached from getActivity() in onCreateView before setupViews runs, because the adapter
     * constructor and the tap handler both use it.
     */
    private Activity activity;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Read on every tap to choose between the sign-in broadcast and the row's real action; it is
     * created before setupViews, so the listener never finds it unset.
     */
    private AppSettings prefs;

    /**
     * All three actions only redraw the list. The receiver uses adapter, which setupViews assigns
     * before registerReceiver runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each comparison calls equals on the literal, so an intent with a null action matches
            // no branch instead of throwing.
            if("action.floating.music.set.data.list.manager".equals(action))
            {
                adapter.notifyDataSetChanged();
            }
            else if("action.floating.music.logout.account.success".equals(action))
            {
                adapter.notifyDataSetChanged();
            }
            else if("action.floating.music.login.success".equals(action))
            {
                adapter.notifyDataSetChanged();
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        activity = getActivity();
        prefs = new AppSettings(activity);
        setupViews(view);
        registerReceiver();

        return view;
    }

    private void setupViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // Fixed size lets RecyclerView skip remeasuring itself when adapter items change.
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass its scroll deltas to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);

        adapter = new HistoryAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HistoryAdapter.HistoryItemListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The row's toString() becomes the search keyword for rows 0 to 2; rows 3 to 5
                // compute it but do not pass it on.
                String keyword = adapter.getItem(position).toString();
                if(prefs.isLoggedIn() != true)
                {
                    prefs.setLoggedIn(false);
                }

               // Every case checks the login flag again and sends the sign-in broadcast when it is
               // false, so each row acts only for a logged-in user; positions above 5 match no
               // case and do nothing.
               switch (position)
               {
                   case 0:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           openVideoSearch(keyword);
                       }
                       break;
                   case 1:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           openVideoSearch(keyword);
                       }
                       break;
                   case 2:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           openVideoSearch(keyword);
                       }
                       break;
                   case 3:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           // Rows 3 and 4 start their screens with no extras; only the search path
                           // carries a keyword.
                           Intent intent = new Intent(getActivity(), MyPlaylistYoutubeActivity.class);
                           getActivity().startActivity(intent);
                       }
                       break;
                   case 4:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                           getActivity().startActivity(intent);
                       }
                       break;
                   case 5:
                       if(prefs.isLoggedIn() != true) {

                           Intent intent = new Intent("action.floating.music.signin.account");
                           activity.sendBroadcast(intent);
                       }
                       else
                       {
                           // Row 5 signs out only by broadcast, without touching AppSettings here;
                           // the list redraws when the logout success action arrives at the
                           // receiver.
                           Intent intent = new Intent("action.floating.music.signout.account");
                           activity.sendBroadcast(intent);
                       }
                       break;

               }
            }
        });



        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The progress bar and the empty view start hidden, and nothing else in this class shows
        // them again.
        progressBar.setVisibility(View.GONE);

        rootView = view.findViewById(R.id.view_root);
        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("");

    }


    public boolean isEnabled() {
        return true;
    }

    /**
     * Passes the tapped text under the "keyword" extra; getActivity() returns null once the
     * fragment is detached, so this needs an attached fragment.
     */
    public void openVideoSearch(String keyword) {
        Intent intent = new Intent(getActivity(), VideoYoutubeActivity.class);
        intent.putExtra("keyword", keyword);
        getActivity().startActivity(intent);
    }
    private void registerReceiver()
    {

        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action.floating.music.set.data.list.manager");
        intentFilter.addAction("action.floating.music.logout.account.success");
        intentFilter.addAction("action.floating.music.login.success");
        // The receiver is registered on the hosting activity, not on the fragment, so onDestroy
        // must unregister it from that same activity.
        getActivity().registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        // Catches the IllegalArgumentException that unregisterReceiver throws for a receiver that
        // is not registered, and any failure from a null activity, so super.onDestroy still runs.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
