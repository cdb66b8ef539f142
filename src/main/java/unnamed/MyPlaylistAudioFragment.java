/*
 * Lists the user's saved audio playlists from PlaylistStore. A tap opens
 * TrackDetailsOfMyPlaylistIdActivity for that playlist, and the list reloads when the my-playlist
 * refresh broadcast arrives. Views are built before the first load, and the receiver is registered
 * last. MyPlaylistVideoFragment watches the same broadcast action, so one broadcast refreshes both
 * tabs.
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
import com.renrotix.listen.ui.TrackDetailsOfMyPlaylistIdActivity;

import java.util.ArrayList;

public class MyPlaylistAudioFragment extends Fragment {
	private RecyclerView recyclerView;
	private PlaylistAdapter playlistAdapter;
	private PlaylistStore playlistStore;
	private ProgressBar progressBar;
	private View emptyView;
	private TextView emptyText;
	private Activity activity;
	private ArrayList<PlaylistSummary> playlists;
	private AsyncLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_fragment, container,
				false);
		activity = getActivity();

		initViews(view);
		loadPlaylists();
		registerRefreshReceiver();
		return view;
	}

	private void initViews(View v) {
		// The store is created here so it exists before loadPlaylists uses it in the background.
		playlistStore = new PlaylistStore(activity);
		emptyView = v.findViewById(R.id.view_empty);
		emptyText = (TextView) v.findViewById(R.id.txt_empty);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		playlistAdapter = new PlaylistAdapter(activity);
		recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(playlistAdapter);

		playlistAdapter.setOnItemClickListener(new PlaylistAdapter.OnPlaylistClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Looks the tapped row up in the adapter's current list by position.
				openPlaylistDetails(playlistAdapter.getPlaylists().get(position));
			}

		});

	}

	private void openPlaylistDetails(PlaylistSummary p) {
		Intent intent = new Intent(activity, TrackDetailsOfMyPlaylistIdActivity.class);
		// Passes the id and name under the keys "playlistId" and "playlistName" for the details
		// screen.
		intent.putExtra("playlistId", p.getId());
		intent.putExtra("playlistName", p.getName());
		startActivity(intent);
	}

	private void loadPlaylists() {
		// Cancels a running load so an older result cannot overwrite a newer one.
		if (loader != null) {
			loader.cancel();
		}
		playlists = new ArrayList<PlaylistSummary>();
		progressBar.setVisibility(View.VISIBLE);

		loader = new AsyncLoader(activity) {

			@Override
			protected void doInBackground() {
				// Replaces the field off the main thread; onPostExecute reads the new list.
				playlists = playlistStore.getPlaylists();
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				progressBar.setVisibility(View.GONE);
				playlistAdapter.setPlaylists(playlists);
				// A null result from the store shows the empty view just as an empty list does.
				if (playlists !=null && playlists.size() > 0)
					emptyView.setVisibility(View.GONE);
				else emptyView.setVisibility(View.VISIBLE);
			}
		};
		loader.start();
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();


	}

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.myz.ACTION_REFRESH_MYPLAYLIST");
		// Registers on the activity captured in onCreateView; onDestroy unregisters through
		// getActivity inside a try, logging any failure.
		activity.registerReceiver(refreshReceiver, intentFilter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.myz.ACTION_REFRESH_MYPLAYLIST")) {
				loadPlaylists();
			}
		}
	};
}
