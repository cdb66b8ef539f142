/*
 * Shows the videos stored under one local playlist id as a vertical list, titled with the playlist
 * name from the launching intent. The list is read once in onCreate through VideoManager. The same
 * list instance backs both the adapter and the click handler, so a tap passes exactly the shown
 * list and position to AppUtils.playVideos. An empty list reveals the empty-state view instead.
 */
package com.renrotix.listen.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.VideoHistoryAdapter;
import unnamed.VideoManager;

/**
 * Lists the videos of a local video playlist (extras "playlistId", "playlistName"); a tap plays the
 * list from that video.
 */
public class VideoDetailsOfMyPlaylistIdActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlist_details);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("playlistName"));

        // A missing "playlistId" extra defaults to 0 and is still looked up. The read runs in
        // onCreate, before the RecyclerView is bound.
        final ArrayList<VideoObject> videos = new VideoManager(this)
                .getPlaylistVideos(getIntent().getIntExtra("playlistId", 0));
        VideoHistoryAdapter adapter = new VideoHistoryAdapter(this);
        adapter.setVideos(videos);
        adapter.setOnItemClickListener(new VideoHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.playVideos(activity, videos, position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.view_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
