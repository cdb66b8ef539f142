/*
 * Shows the tracks of one radio item, fetched over HTTP and parsed from JSON. A back button tells
 * the listener the details are hidden, then pops the back stack. The RadioObject comes from the
 * "radioObject" argument; initViews reads it, builds the list, colors the toolbar from the theme,
 * registers the receiver and starts loadTracks, whose AsyncLoader calls fetchTracks off the main
 * thread. The receiver rebinds every row whenever either of its two broadcasts arrives.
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
import com.renrotix.listen.model.RadioObject;
import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioDetailsFragment extends Fragment {
	private Activity activity;
	private RecyclerView recyclerView;
	private RadioTrackAdapter adapter;
	private ProgressBar progressBar;
	private View emptyView;
	private TextView emptyText;
	private AsyncLoader loader;
	private RadioObject radio;
	private ArrayList<TrackObject> tracks;
	private RadioDetailsListener listener;
	private AppSettings settings;

	/**
	 * The back button calls this listener without a null check, so it must be set before that
	 * button is pressed.
	 */
	public void setListener(RadioDetailsListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.radio_details_fragment,
				container, false);
		initViews(view);
		return view;
	}

	protected void initViews(View v) {
		activity = getActivity();
		Bundle bundle = getArguments();
		// The arguments must carry "radioObject"; its title is written into the toolbar below.
		radio = bundle.getParcelable("radioObject");
		settings = new AppSettings(activity);

		recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new RadioTrackAdapter(activity);

		recyclerView.setAdapter(adapter);

		adapter.setOnItemClickListener(new RadioTrackAdapter.OnRadioTrackClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Passes the tapped position and the full adapter list, so playback can move on
				// through the other tracks.
				AppUtils.playTracks(activity, position,
						adapter.getTracks());
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

		emptyView = v.findViewById(R.id.view_empty);
		emptyText = (TextView) v.findViewById(R.id.txt_empty);
		emptyText.setText("No result");
		v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is told the details are no longer shown before the fragment is
				// popped.
				listener.onRadioDetailsShown(false);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// The toolbar color is read once here; this fragment does not listen for color changes.
		v.findViewById(R.id.view_toolbar).setBackgroundColor(
				settings.getColorTheme().getPrimaryColor());
		( (TextView) v.findViewById(R.id.txt_title) ).setText(radio.getTitle());
		registerReceiver();
		loadTracks();
	}

	private void loadTracks() {
		// With no radio, nothing is loaded and the progress bar is never shown.
		if (radio == null)
			return;
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		tracks = new ArrayList<TrackObject>();
		progressBar.setVisibility(View.VISIBLE);
		// Hides the empty view while loading so a previous "No result" does not stay on screen.
		emptyView.setVisibility(View.GONE);

		loader = new AsyncLoader(activity) {

			@Override
			protected void doInBackground() {
				// fetchTracks always returns a list, never null, so onPostExecute can call size
				// directly.
				tracks = fetchTracks();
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
		loader.start();
	}

	/**
	 * Requests the address formed from AppUtils.transform of a fixed string followed by the radio
	 * id, then reads the "Songs" array. An empty response yields an empty list, and any exception
	 * ends parsing but keeps the tracks read so far: if the third item lacks "Uid", the first two
	 * are returned.
	 */
	private ArrayList<TrackObject> fetchTracks() {
		ArrayList<TrackObject> list = new ArrayList<TrackObject>();
		try {
			String data = HttpRequester.request(
					AppUtils
							.transform("aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL011c2ljQ2xvdW5kL2dldEFsbERldGFpbEJ5SURJdGVtP0lESXRlbT0=") + radio.getId(), null);
			if (!TextUtils.isEmpty(data)){
				JSONObject jsonObject = new JSONObject(data);
				JSONArray collectionSongs = jsonObject.getJSONArray("Songs");
				if (collectionSongs.length() > 0){
					for (int i =0; i < collectionSongs.length(); i++){
						JSONObject soundItem = collectionSongs.getJSONObject(i);
						TrackObject track = new TrackObject();
						// Each getString, getInt and getLong throws if its key is missing or
						// cannot be converted, which jumps to the catch below.
						track.setTitle(soundItem.getString("title"));
						track.setArtworkUrl(soundItem.getString("artwork_url"));
						track.setId(soundItem.getInt("Uid"));
						track.setCreatedAt(soundItem.getString("created_at"));
						track.setDuration(soundItem.getInt("duration"));
						track.setStreamUrl(soundItem.getString("stream_url"));
						track.setPermalinkUrl(soundItem.getString("permalink_url"));
						track.setLikesCount(soundItem.getLong("likes_count"));
						
						list.add(track);
					}
				}
			}
			
		} catch (Exception e) {
			// The failure is only logged; the caller still gets whatever tracks were added before
			// it.
			e.printStackTrace();
		}
		return list;
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Both actions lead to the same full adapter refresh in the receiver.
		intentFilter.addAction("action.myz.maudio.update.content.view");
		intentFilter.addAction("action.myz.intent.track.current.play");
		activity.registerReceiver(refreshReceiver, intentFilter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.myz.maudio.update.content.view")) {
				// The adapter is checked for null before each refresh.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if (action.equals("action.myz.intent.track.current.play")) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			// getActivity may be null once detached, and unregistering an unknown receiver throws;
			// the exception is logged so super.onDestroy still runs.
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
