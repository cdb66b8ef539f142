/*
 * Builds a two-tab screen for one video received as a Parcelable extra. The title shows the
 * video's name. A ViewPager holds a related-videos fragment and a comments fragment, both created
 * from the same VideoObject. Fragments and tab titles go to the adapter as two parallel lists, so
 * they must keep the same order and length for each page to match its label.
 */
package com.renrotix.listen.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommentFragment;
import unnamed.RelatedVideosFragment;
import unnamed.SearchPagerAdapter;

/**
 * Related videos and comments of the VideoObject in the extra "videoObject", as two tabs.
 */
public class VideoInfoActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_info);
        // The extra must be present, because getName is called on the result without a null check.
        VideoObject video = getIntent().getParcelableExtra("videoObject");
        ((TextView) findViewById(R.id.txt_title)).setText(video.getName());

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RelatedVideosFragment.newInstance(video));
        fragments.add(CommentFragment.newInstance(video));
        List<String> titles = new ArrayList<>();
        titles.add("Related");
        titles.add("Comments");

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setPages(fragments, titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
