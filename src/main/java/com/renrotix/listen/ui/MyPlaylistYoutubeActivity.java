/*
 * Lists YouTube content in one shared layout, in one of two modes chosen by the "playlist" extra:
 * without it the signed-in user's playlists, with it that playlist's videos. Each mode builds its
 * adapter and click listener first; then an AsyncLoader fetches the list through YoutubeClient in
 * doInBackground and gives it to the adapter in onPostExecute. The progress bar is shown in
 * onCreate and hidden by showLoaded once either list arrives, which also switches the empty view.
 */
package com.renrotix.listen.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AsyncLoader;
import unnamed.ChannelPlaylistAdapter;
import unnamed.VideoAdapter;
import unnamed.YoutubeClient;

/**
 * Without extras: the signed-in user's YouTube playlists, a tap opens one. With the "playlist"
 * extra (AppUtils.openPlaylist): that playlist's videos, a tap plays the list from that video.
 */
public class MyPlaylistYoutubeActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        // Shown before either load starts; only showLoaded hides it.
        progressBar.setVisibility(View.VISIBLE);

        PlaylistObject playlist = getIntent().getParcelableExtra("playlist");
        if (playlist == null) {
            ((TextView) findViewById(R.id.txt_title)).setText(R.string.account_my_playlists);
            showPlaylists();
        } else {
            ((TextView) findViewById(R.id.txt_title)).setText(playlist.getTitle());
            showVideos(playlist.getId());
        }
    }

    private void showPlaylists() {
        final ChannelPlaylistAdapter adapter = new ChannelPlaylistAdapter(this);
        adapter.setOnItemClickListener(new ChannelPlaylistAdapter.OnChannelPlaylistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The playlist is taken from the adapter's list at tap time, so the index matches
                // the row on screen.
                AppUtils.openPlaylist(activity, adapter.getPlaylists().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        new AsyncLoader(this) {
            // Filled in doInBackground and read in onPostExecute within this loader only.
            ArrayList<PlaylistObject> playlists;

            @Override
            protected void doInBackground() {
                playlists = new YoutubeClient(activity).getPlaylists();
            }

            @Override
            protected void onPostExecute() {
                adapter.setPlaylists(playlists);
                // isEmpty is called on the result, so the client must return a list, empty when
                // there are no playlists.
                showLoaded(playlists.isEmpty());
            }
        }.start();
    }

    private void showVideos(final String playlistId) {
        final VideoAdapter adapter = new VideoAdapter(this);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the adapter's whole list together with the tapped index.
                AppUtils.playVideos(activity, adapter.getItems(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        new AsyncLoader(this) {
            ArrayList<VideoObject> videos;

            @Override
            protected void doInBackground() {
                videos = new YoutubeClient(activity).getPlaylistVideos(playlistId);
            }

            @Override
            protected void onPostExecute() {
                adapter.setItems(videos);
                showLoaded(videos.isEmpty());
            }
        }.start();
    }

    /**
     * Hides the progress bar and shows the empty view only when the loaded list has no items.
     */
    private void showLoaded(boolean empty) {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.view_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
