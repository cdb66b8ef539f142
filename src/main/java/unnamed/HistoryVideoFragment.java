/*
 * Lists watch-history videos read from VideoManager. A tap plays the list from that position, and
 * a swipe removes a row through SwipeDeleteCallback. onCreateView sets up the views first, then
 * starts the background load, then registers a receiver so the list reloads when the
 * refresh-history broadcast arrives. Each load cancels the previous AsyncLoader, so a new load
 * supersedes any unfinished one.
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
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

public class HistoryVideoFragment extends Fragment {
	private VideoHistoryAdapter adapter;
	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	private ProgressBar progressBar;
	private VideoManager historyStore;
	private View emptyView;
	private TextView emptyText;
	private ArrayList<VideoObject> videos;
	private Activity activity;
	AsyncLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_fragment, container,
				false);
		activity = getActivity();
		historyStore = new VideoManager(activity);

		initViews(view);
		loadVideos();
		registerRefreshReceiver();
		return view;
	}

	private void initViews(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
		recyclerView.setHasFixedSize(true);
		// With nested scrolling off, the list does not take part in nested scrolling with an
		// enclosing parent.
		recyclerView.setNestedScrollingEnabled(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new VideoHistoryAdapter(activity);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new VideoHistoryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Passes the whole adapter list plus the tapped index, so playback can continue
				// past the tapped video.
				AppUtils.playVideos(activity, adapter.getVideos(),position);
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

		emptyView = v.findViewById(R.id.view_empty);
		emptyText = (TextView) v.findViewById(R.id.txt_empty);
		emptyText.setText("No Video");

		// The callback is given the adapter so that swipes act on the adapter's rows.
		SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(
				adapter);
		itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	private void loadVideos() {
		// Cancelling and clearing the old loader lets a refresh broadcast during a load start a
		// fresh one.
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		videos = new ArrayList<VideoObject>();
		progressBar.setVisibility(View.VISIBLE);
		loader = new AsyncLoader(activity) {

			@Override
			protected void doInBackground() {
				// Runs off the main thread; the result replaces the field that onPostExecute
				// reads.
				videos = historyStore.getHistoryVideos();
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				progressBar.setVisibility(View.GONE);
				adapter.setVideos(videos);
				// The empty view with "No Video" shows only when the history holds no entries.
				if (videos.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		};
		loader.start();
	}

	@Override
	public void onDestroy() {
		// getActivity may be null once detached, and unregisterReceiver throws for a receiver that
		// is not registered; either failure is logged and destruction continues.
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.myz.ACTION_REFRESH_HISTORY");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.myz.ACTION_REFRESH_HISTORY")) {
				loadVideos();
			}
		}
	};
}
