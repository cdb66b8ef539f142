/*
 * Shows videos related to one video in a vertical list and pages in more rows as the user scrolls
 * near the end. onCreateView reads the video from the arguments and builds the data source and
 * adapter. setupViews wires the list, its scroll listener and the status views, and
 * loadRelatedVideos fetches the first page by the video's id. The scroll listener pages only while
 * the data source still has a next-page token. It marks the pending row with a null placeholder
 * that loadMoreVideos later swaps for the results. setVideo lets the host switch to another video
 * and reload, and one shared loader field means each new load cancels the pending one.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

public class RelatedVideosFragment extends Fragment {

    private Activity activity;
    private VideoObject video;

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private ArrayList<VideoObject> videos;

    //------------------------------------------------------------
    // paging reference
    //------------------------------------------------------------
    private boolean loading;
    private int lastVisiblePosition;
    private int totalItemCount;
    /**
     * Paging starts once the last visible row is within 5 of the end: with 30 rows and the last
     * visible at 25, 30 <= 30 holds.
     */
    private int preloadThreshold = 5;
    private ProgressBar progressBar;

    private PlaylistStore2 dataSource;
    private AppSettings settings;

    private View emptyView;
    private TextView emptyText;

    /**
     * Set at the end of setupViews; until then loadRelatedVideos returns at once.
     */
    private boolean initialized = false;

    /**
     * Stores the video under "object", the key onCreateView reads back.
     */
    public static RelatedVideosFragment newInstance(
            VideoObject video)
    {
        Bundle args = new Bundle();
        args.putParcelable("object", video);

        RelatedVideosFragment fragment = new RelatedVideosFragment();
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
            video = bundle.getParcelable("object");
        }

        settings = new AppSettings(activity);
        dataSource = new PlaylistStore2(activity);
        adapter = new VideoAdapter(activity);

        // setupViews must come first, since the load needs its views and the initialized flag it
        // sets.
        setupViews(v);
        loadRelatedVideos();

        return v;
    }


    /**
     * The single pending task, shared by the first load and by paging.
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

                    if (dataSource == null) return;

                    // We have no more item to load
                    if (dataSource.getNextPageToken() == null) return;

                    // Add progress item
                    videos.add(null);
                    adapter.notifyItemInserted(videos.size() - 1);
                    // Raised before the fetch so that later scroll events skip this block until
                    // onPostExecute clears it.
                    loading = true;
                    loadMoreVideos();
                }
            }
        });

        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Playback receives the adapter's full list and the tapped index.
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


    private void loadRelatedVideos()
    {
        if (initialized)
        {
            Log.e("RelatedFragment", "searchVideoById()---> : ");

            // Unlike a reset, the old rows stay visible under the progress bar until setItems
            // replaces them.
            progressBar.setVisibility(View.VISIBLE);

            // Cancelling first keeps only the newest task in the field that onDestroy cancels.
            if (loader != null) loader.cancel();
            loader = new AsyncLoader(activity) {
                @Override
                protected void doInBackground() {
                    // The related list is keyed by the video's id; views are updated only
                    // afterwards, in onPostExecute.
                    videos = dataSource.getRelatedVideos(video.getYtId());
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    progressBar.setVisibility(View.GONE);
                    // A page load cancelled by this reload never cleared the flag; the new list
                    // holds no placeholder, so paging can start again.
                    loading = false;
                    adapter.setItems(videos);
                    // The empty view appears only when the fetch returned no videos.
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
            // Defaults to an empty list, so addItems receives a list even if the background step
            // never assigns it.
            ArrayList<VideoObject> results = new ArrayList<>();
            @Override
            protected void doInBackground() {
                results = dataSource.loadMoreRelatedVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Removes the trailing placeholder. Its old index equals the new size: 31 entries
                // become 30, and index 30 is reported removed before the results are appended.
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

    /**
     * Replaces the video and reloads at once. Before setupViews has run, the reload is skipped.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
        loadRelatedVideos();
    }
}
