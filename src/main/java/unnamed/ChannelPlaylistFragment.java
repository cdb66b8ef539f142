/*
 * Shows the playlists of one channel in a scrolling list. It loads a first batch in the
 * background, then loads further pages as the user nears the end of the list. The channel arrives
 * as the "object" parcelable in the arguments set by newInstance; onCreateView reads it, builds
 * AppSettings, PlaylistStore2 and the adapter, then calls initViews before loadPlaylists, which
 * depends on the initialized flag that initViews sets. Both loads share the one loader field, so
 * starting a load cancels any running one, and loadingMore keeps the scroll listener from asking
 * for a second page while one is pending.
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
import com.renrotix.listen.model.PlaylistObject;

import java.util.ArrayList;

public class ChannelPlaylistFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private ChannelPlaylistAdapter adapter;
    private ArrayList<PlaylistObject> playlists;

    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;
    AsyncLoader loader;
    private ChannelObject channel;
    private boolean loadingMore;
    /**
     * Number of rows from the end at which the next page is requested; with 40 items, paging
     * starts once the last visible position reaches 35, since 40 <= 35 + 5.
     */
    private int preloadThreshold = 5;
    private int totalItemCount;
    private int lastVisiblePosition;
    private AppSettings settings;
    private PlaylistStore2 playlistStore;
    /**
     * Set true only at the end of initViews; loadPlaylists does nothing until then.
     */
    private boolean initialized = false;


    /**
     * Stores the channel under the "object" key that onCreateView reads back; without it channel
     * stays null.
     */
    public static ChannelPlaylistFragment newInstance(ChannelObject object) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", object);
        ChannelPlaylistFragment fragment =  new ChannelPlaylistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = bundle.getParcelable("object");
        }
        settings = new AppSettings(activity);
        playlistStore = new PlaylistStore2(activity);
        adapter = new ChannelPlaylistAdapter(activity);
        // Must run before loadPlaylists so the initialized flag, progress bar and empty view exist
        // when the load starts.
        initViews(view);
        loadPlaylists();
        return view;
    }


    protected void initViews(View v) {
        playlists = new ArrayList<PlaylistObject>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both values are recomputed on every scroll event from the layout manager, not
                // cached between events.
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Load the next page once the end of the list comes near
                if (!loadingMore && totalItemCount <= (lastVisiblePosition + preloadThreshold)) {

                    // These guards stop paging when there is no store, when the adapter already
                    // holds as many items as the store's total result count, or when fewer than 20
                    // items are shown, so a short first page never starts paging.
                    if (playlistStore == null) return;
                    if (playlistStore.getTotalResults() <= adapter.getItemCount()) return;
                    if (20 > adapter.getItemCount()) return;

                    // a null item stands for the loading row
                    playlists.add(null);
                    // Notifying at the new last index makes the loading row appear at once, before
                    // the page arrives.
                    adapter.notifyItemInserted(playlists.size() - 1);

                    // Set before the loader starts so further scroll events cannot append a second
                    // loading row.
                    loadingMore = true;
                    loadMorePlaylists();
                }
            }
        });

        adapter.setOnItemClickListener(new ChannelPlaylistAdapter.OnChannelPlaylistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.openPlaylist(activity, adapter.getPlaylists().get(position));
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

    private void loadPlaylists() {
        if (!initialized) return;
        // Clears both the list and the adapter before fetching; if the fragment is detached it
        // stops here, before the progress bar is shown.
        playlists = new ArrayList<PlaylistObject>();
        adapter.setPlaylists(playlists);
        if (getActivity() == null) return;
        progressBar.setVisibility(View.VISIBLE);
        if (loader !=null){
            loader.cancel();
        }
        loader = new AsyncLoader(activity) {
            @Override
            protected void doInBackground() {
                // Runs off the main thread and replaces the field; the channel id is passed
                // through AppUtils.formatChannelId first.
                playlists = playlistStore.getChannelPlaylists(AppUtils.formatChannelId(channel.getId()));

                // Fetch further pages until at least 10 playlists are available
                if (playlists.size() < 10) {
                    // Makes at most 20 extra page requests, stopping once 10 playlists are held: a
                    // first page of 4 followed by pages of 3 and 5 gives 7, then 12, and the loop
                    // breaks on the next pass.
                    for (int i = 0; i< 20; i++) {
                        if (playlists.size() >= 10) break;
                        ArrayList<PlaylistObject> morePlaylists = playlistStore.getNextPlaylists();
                        playlists.addAll(morePlaylists);
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                // The accumulated list goes to the adapter on the main thread, and the empty view
                // is shown only when it holds nothing.
                adapter.setPlaylists(playlists);
                if (playlists.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loader.start();
    }

    private void loadMorePlaylists() {
        // Cancels whatever load is running, including an unfinished initial load.
        if (loader!= null) loader.cancel();

        loader = new AsyncLoader(activity){
            ArrayList<PlaylistObject> morePlaylists = new ArrayList<PlaylistObject>();
            @Override
            protected void doInBackground() {
                // Fetches one page, continuing from where the store's previous page request ended.
                morePlaylists = playlistStore.getNextPlaylists();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Clearing the flag lets the scroll listener request the following page.
                loadingMore = false;
                // Removes the null loading row the scroll listener appended last; after removal,
                // the list size equals the index the row had, which is why that size is passed to
                // notifyItemRemoved.
                playlists.remove(playlists.size() - 1);
                adapter.notifyItemRemoved(playlists.size());
                adapter.addPlaylists(morePlaylists);
            }
        };
        loader.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last loader so background results are not delivered to a destroyed view.
        if (loader !=null) loader.cancel();
    }
}
