/*
 * Loads a local playlist's tracks straight from TrackManager while the screen is being created,
 * shows them in a list with an empty view when there are none, and plays the list starting from
 * the tapped track.
 */
package com.renrotix.listen.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.TrackAdapter;
import unnamed.TrackManager;

/**
 * Lists the tracks of a local audio playlist (extras "playlistId", "playlistName"); a tap plays the
 * list from that track.
 */
public class TrackDetailsOfMyPlaylistIdActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlist_details);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("playlistName"));

        final ArrayList<TrackObject> tracks = new TrackManager(this)
                .getPlaylistTracks(getIntent().getIntExtra("playlistId", 0));
        TrackAdapter adapter = new TrackAdapter(this);
        adapter.setTracks(tracks);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener keeps the same list the adapter shows, so the tapped position
                // points at the right track.
                AppUtils.playTracks(activity, position, tracks);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Set once here, since the list does not change after this load.
        findViewById(R.id.view_empty).setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
