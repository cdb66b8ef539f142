/*
 * Searches tracks for a keyword and shows them in a paged RecyclerView through RadioTrackAdapter.
 * setupViews builds the views, marks the fragment ready and then runs search with any keyword
 * stored earlier, so a search call made before the views exist only records the keyword. Each
 * search replaces the paginator and the list and loads the first page through an AsyncLoader.
 * Scrolling within five items of the end loads the next page through the same paginator and shows
 * a null placeholder row while it runs. A broadcast about the currently playing track redraws the
 * rows.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

// Fragment display tracks
public class TrackListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;
    private Activity activity;
    private ArrayList<TrackObject> tracks;
    private RadioTrackAdapter adapter;
    /**
     * Only one loader is kept: a new search or page load cancels the previous loader before
     * starting its own.
     */
    AsyncLoader loader;
    private String keyword = "";
    private boolean ready = false;
    private Paginator paginator = new Paginator();
    /**
     * A page load starts when the item count is at most the last visible position plus 5; with 40
     * items it starts once position 35 is visible.
     */
    private int visibleThreshold = 5;
    /**
     * The scroll listener sets this flag before loadNextPage, and both loaders clear it in
     * onPostExecute, so scrolling during a load does not start a second one.
     */
    private boolean loading;
    private int lastVisiblePosition;
    private int totalItemCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, container, false);
        setupViews(view);
        return view;
    }

    protected void setupViews(View view) {
        activity = getActivity();
        tracks = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                    // End has been reached
                    loading = true;
                    loadNextPage();
                }
            }
        });




        adapter = new RadioTrackAdapter(activity);
        adapter.setOnItemClickListener(new RadioTrackAdapter.OnRadioTrackClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // AppUtils.playTracks receives the tapped index together with the adapter's whole
                // track list, not only the tapped track.
                AppUtils.playTracks(activity, position, adapter.getTracks());

            }
        });
        recyclerView.setAdapter(adapter);


        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        // ready is set only after every view is found, because search changes the visibility of
        // emptyView, recyclerView and progressBar.
        ready = true;
        search(keyword);
        registerReceiver();
    }

    public void search(final String query) {

        keyword = query;

        if (!ready)
        {
            return;
        }
        // An empty or null query is stored but starts no load, and the list already on screen
        // stays.
        if (TextUtils.isEmpty(query))
        {
            return;
        }
        if (loader != null) {
            loader.cancel();
        }

        // A fresh Paginator restarts paging at the first page for the new query.
        paginator = new Paginator();
        tracks = new ArrayList<>();
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loader = new AsyncLoader(activity) {
            @Override
            protected void doInBackground() {
                tracks = TrackLoader.loadTracks(activity, query, paginator);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Clearing loading here lets the scroll listener request the next page once this
                // page is on screen.
                loading = false;
                adapter.setTracks(tracks);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // An empty first page shows the "No result" view as well as the list, which is now
                // visible.
                if (tracks.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loader.start();


    }

    private void loadNextPage() {
        if (loader != null) {
            loader.cancel();
        }

        // When no page is left, this returns with loading still true, so the scroll listener stays
        // quiet until the next search finishes and clears the flag.
        if (!paginator.hasNext()) {
            return;
        }

        // The null entry is the loading-row placeholder; notifyItemInserted is posted because
        // RecyclerView rejects adapter notifications made inside its scroll callback.
        tracks.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(tracks.size() - 1);
            }
        });


        loader = new AsyncLoader(activity) {
            ArrayList<TrackObject> loadedTracks = new ArrayList<>();

            @Override
            protected void doInBackground() {
                // This overload receives only the paginator kept from the search, not the query.
                loadedTracks = TrackLoader.loadTracks(activity, paginator);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Removes the last entry, which is the placeholder added above, and reports its
                // old index, which after the removal equals tracks.size().
                tracks.remove(tracks.size() - 1);
                adapter.notifyItemRemoved(tracks.size());
                adapter.appendTracks(loadedTracks);
            }

        };
        loader.start();
    }

    private void registerReceiver()
    {

        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action.myz.intent.track.current.play");
        getActivity().registerReceiver(receiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity saved in setupViews, which is the same object
        // registerReceiver used.
        activity.unregisterReceiver(receiver);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.myz.intent.track.current.play"))
            {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

}
