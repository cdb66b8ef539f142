/*
 * Searches for videos matching the "keyword" extra and lists the results. The list, adapter and
 * click handler are set up empty first. The search itself runs in the AsyncLoader's
 * doInBackground, and onPostExecute hides the progress bar, fills the adapter and toggles the
 * empty view. The click handler reads the adapter's items at tap time, so it always plays whatever
 * list the adapter currently holds.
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
import unnamed.AsyncLoader;
import unnamed.PlaylistStore2;
import unnamed.VideoAdapter;

/**
 * Lists the YouTube videos found for the "keyword" extra; a tap plays the list from that video.
 */
public class VideoYoutubeActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_list);
        final String keyword = getIntent().getStringExtra("keyword");
        ((TextView) findViewById(R.id.txt_title)).setText(keyword);

        final VideoAdapter adapter = new VideoAdapter(this);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the items at tap time rather than capturing a list, because the results
                // only arrive after onCreate has returned.
                AppUtils.playVideos(activity, adapter.getItems(), position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        new AsyncLoader(this) {
            // Carries the search result from doInBackground to onPostExecute inside this anonymous
            // loader.
            ArrayList<VideoObject> videos;

            @Override
            protected void doInBackground() {
                videos = new PlaylistStore2(activity).searchVideos(keyword);
            }

            @Override
            protected void onPostExecute() {
                progressBar.setVisibility(View.GONE);
                adapter.setItems(videos);
                // The empty view is decided only once the search has finished; until then, the
                // progress bar shown above is the only indicator.
                findViewById(R.id.view_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.start();
    }
}
