/*
 * Shows the videos for a search query in a RecyclerView, alternating between a progress bar, the
 * list and an empty view, and fetches through PlaylistStore2 on AsyncLoader instances. search
 * stores the keyword and, once setupViews has set ready, cancels any running loader and starts a
 * fresh search. A scroll listener starts loadMoreVideos when the last visible row is within
 * visibleThreshold of the end and the data source still has a next-page token. The loading flag
 * limits paging to one request at a time, and each page load temporarily adds a null placeholder
 * row to the videos list.
 */
package unnamed;

import android.app.Activity;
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
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

/**
 * The Video tab of the search screen: the query's videos, one more page each time the list nears
 * its end while the data source still reports a next-page token.
 */
public class VideoListFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private VideoAdapter adapter;
    private ArrayList<VideoObject> videos;
    private PlaylistStore2 dataSource;
    AsyncLoader loader;
    private String keyword = "";
    private boolean ready = false;
    /**
     * With 20 items, a last visible position of 15 triggers the next page (20 <= 15 + 5), while
     * position 14 does not (20 > 19).
     */
    private int visibleThreshold = 5;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, container, false);
        setupViews(view);
        return view;
    }

    protected void setupViews(View view) {
        activity = getActivity();
        videos = new ArrayList<>();
        dataSource = new PlaylistStore2(activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The loading flag is set before the request starts, so scroll events that arrive
                // while it runs start no second page. It is cleared by the page loader's
                // onPostExecute or by a new search.
                if (!loading && dataSource.getNextPageToken() != null
                        && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter = new VideoAdapter(activity);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.playVideos(activity, adapter.getItems(), position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txt_empty)).setText("No result");
        // A keyword given before the views existed is searched now.
        ready = true;
        search(keyword);
    }

    /**
     * Before the views exist, or for an empty query, only the keyword is stored.
     */
    public void search(final String query) {
        keyword = query;
        if (!ready || TextUtils.isEmpty(query)) {
            return;
        }
        // Any running search or page load is cancelled before the new search starts.
        if (loader != null) {
            loader.cancel();
        }
        // Resetting the flag lets paging resume for the new query even if a page load for the old
        // query was cut off by the cancel.
        loading = false;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loader = new AsyncLoader(activity) {
            @Override
            protected void doInBackground() {
                // Runs off the main thread and replaces the whole videos field. onPostExecute then
                // hands the new list to the adapter.
                videos = dataSource.searchVideos(query);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                adapter.setItems(videos);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The empty view appears only when the search returned zero videos.
                emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        loader.start();
    }

    private void loadMoreVideos() {
        // The null entry is the loading row; the adapter change is posted, as none is allowed
        // inside a scroll callback.
        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The index is computed when the runnable runs. That is still the placeholder's
                // slot, because nothing else changes the list before then.
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });

        loader = new AsyncLoader(activity) {
            // Starts as an empty list and is replaced by the page that doInBackground fetches.
            ArrayList<VideoObject> results = new ArrayList<>();

            @Override
            protected void doInBackground() {
                results = dataSource.loadMoreVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Drops the placeholder, which is the last element. After the removal,
                // videos.size() equals the placeholder's old index: 20 videos plus the placeholder
                // at 20 leave 20 videos, and position 20 is notified. The new page is then
                // appended.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addItems(results);
            }
        };
        loader.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending loader is cancelled when the fragment is destroyed.
        if (loader != null) loader.cancel();
    }
}
