/*
 * Shows one channel, taken from the "object" extra, as a title above two swipeable tabs: its
 * videos first and its playlists second, each a fragment built from the same ChannelObject.
 */
package com.renrotix.listen.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.ChannelObject;

import java.util.Arrays;

import unnamed.ChannelPlaylistFragment;
import unnamed.ChannelVideosFragment;
import unnamed.SearchPagerAdapter;

/**
 * One channel (extra "object"): its videos and its playlists as two tabs.
 */
public class ChannelActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // The extra must be present, since getTitle is called on it at once.
        ChannelObject channel = getIntent().getParcelableExtra("object");
        ((TextView) findViewById(R.id.txt_title)).setText(channel.getTitle());

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        // Fragments and titles pair by position, so both lists must stay in the same order.
        pagerAdapter.setPages(
                Arrays.<Fragment>asList(ChannelVideosFragment.newInstance(channel), ChannelPlaylistFragment.newInstance(channel)),
                Arrays.asList(getString(R.string.account_tab_videos), getString(R.string.account_tab_playlists)));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before the tab bar is linked, so the tabs are built from pages
        // already present.
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
