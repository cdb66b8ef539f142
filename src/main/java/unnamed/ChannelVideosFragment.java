/*
 * Shows a channel's videos in a vertical list and pages in more rows as the user scrolls near the
 * end. onCreateView reads the channel from the arguments and builds the settings, data source and
 * adapter. setupViews then wires the list, the scroll listener and the progress and empty views,
 * and loadChannelVideos starts the first fetch. When the scroll listener decides to page, it
 * appends a null placeholder row and calls loadMoreVideos, whose result replaces that row. Both
 * loads share one loader field, so starting either load cancels the other, and onDestroy cancels
 * whatever is still pending.
 */
package unnamed;

import android.app.Activity;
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
import com.renrotix.listen.model.ChannelObject;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

public class ChannelVideosFragment extends Fragment {

    private Activity activity;
    private ChannelObject channel;

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private ArrayList<VideoObject> videos;

    //------------------------------------------------------------
    // paging reference
    //------------------------------------------------------------
    private boolean loading;
    /**
     * Snapshots of the layout manager, refreshed on every scroll event.
     */
    private int lastVisiblePosition;
    private int totalItemCount;
    /**
     * A page load triggers once the last visible row is within this many rows of the end: with 20
     * rows and the last visible at position 15, 20 <= 15 + 5 holds.
     */
    private int preloadThreshold = 5;
    private ProgressBar progressBar;

    private PlaylistStore2 dataSource;
    private AppSettings settings;

    private View emptyView;
    private TextView emptyText;

    /**
     * Set only at the end of setupViews; loadChannelVideos does nothing until it is true.
     */
    private boolean initialized = false;

    /**
     * The channel travels in the arguments bundle under "object", the key onCreateView reads back,
     * so it is still there when the framework recreates the fragment.
     */
    public static ChannelVideosFragment newInstance(
            ChannelObject channel)
    {
        Bundle args = new Bundle();
        args.putParcelable("object", channel);

        ChannelVideosFragment fragment = new ChannelVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            channel = bundle.getParcelable("object");
        }

        settings = new AppSettings(activity);
        dataSource = new PlaylistStore2(activity);
        adapter = new VideoAdapter(activity);

        // setupViews must run first, because it creates the views the loader touches and sets
        // initialized.
        setupViews(v);
        loadChannelVideos();

        return v;
    }


    /**
     * The one tracked background task, shared by the first load and by paging.
     */
    AsyncLoader loader;
    protected void setupViews(final View v)
    {
        videos = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (!loading && (totalItemCount <= (lastVisiblePosition + preloadThreshold))) {

                    if (dataSource == null) {
                        return;
                    }

                    // We have no more item to load
                    if (dataSource.getTotalResults() <= adapter.getItemCount()) {
                        return;
                    }

                    // No paging while fewer than 20 rows are shown; with exactly 20 rows, paging
                    // goes ahead.
                    if (20 > adapter.getItemCount()) {
                        return;
                    }

                    // Add progress item
                    videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);
                    // Set before loadMoreVideos so that scroll events arriving during the fetch
                    // skip this block.
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Playback gets the adapter's whole list plus the tapped index.
                AppUtils.playVideos(activity, adapter.getItems(), position);
            }
        });

        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = (TextView) v.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        initialized = true;
    }


    private void loadChannelVideos()
    {
        if (initialized)
        {
            // Reset
            videos = new ArrayList<>();
            // The list is emptied before the reload, so old rows vanish while the progress bar
            // shows.
            adapter.setItems(videos);

            progressBar.setVisibility(View.VISIBLE);

            // The old task is cancelled before the field is overwritten, so onDestroy can still
            // reach the current one.
            if (loader != null) loader.cancel();
            loader = new AsyncLoader(activity) {
                @Override
                protected void doInBackground() {
                    // Replaces videos with the fetched list; views are touched only in
                    // onPostExecute.
                    videos = dataSource.getChannelVideos(AppUtils.formatChannelId(channel.getId()));
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(videos);
                    // The empty view shows only when the fetch returned no videos.
                    if (videos.size() > 0)
                    {
                        emptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            loader.start();
        }
    }

    private void loadMoreVideos()
    {
        if (loader != null) loader.cancel();
        loader = new AsyncLoader(activity) {
            // Starts as an empty list, so addItems gets a list even if the background step never
            // assigns it.
            ArrayList<VideoObject> results = new ArrayList<>();
            @Override
            protected void doInBackground() {
                results = dataSource.loadMoreChannelVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // The placeholder is always the last entry. With 21 entries it sits at index 20;
                // after removal the size is 20, which is the index reported as removed. The new
                // rows are appended only after that.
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

        if (loader != null) loader.cancel();
    }
}
