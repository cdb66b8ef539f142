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
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

/**
 * History track list with swipe-to-delete; it reloads whenever a refresh-history broadcast
 * arrives.
 */
public class HistoryListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<TrackObject> tracks;
    private TrackAdapter adapter;
    private TrackManager historyStore;
    private ProgressBar progressBar;
    private ItemTouchHelper touchHelper;
    private View emptyView;
    private TextView emptyText;
    private Activity activity;

    AsyncLoader loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        activity = getActivity();
        historyStore = new TrackManager(activity);
        initViews(view);
        loadHistory();
        registerRefreshReceiver();
        return view;
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        // Turns off nested scrolling, so this list does not pass its scroll events to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new TrackAdapter(activity);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.playTracks(activity, position, tracks);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        emptyView = view.findViewById(R.id.view_empty);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("No Audio");

        // Swipe gestures are handled by SwipeDeleteCallback, which is bound to this adapter.
        SwipeDeleteCallback touchHelperCallback = new SwipeDeleteCallback(adapter);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Cancels any running load before starting a new one, so repeated refresh broadcasts leave
     * only the latest load running.
     */
    private void loadHistory() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        // Cleared before loading; doInBackground() then replaces it with the store's result.
        tracks = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new AsyncLoader(activity) {
            @Override
            protected void doInBackground() {
                tracks = historyStore.getHistoryTracks();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                adapter.setTracks(tracks);
                if (tracks.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.ACTION_REFRESH_HISTORY");
        // Stays registered until onDestroy, and each broadcast triggers a full reload.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.myz.ACTION_REFRESH_HISTORY")) {
                loadHistory();
            }
        }
    };

    @Override
    public void onDestroy() {
        // An exception from unregistering is only printed, so super.onDestroy() still runs.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
