/*
 * Hosts two pages, videos and music, in a ViewPager controlled by a radio-button tab row. onCreate
 * first hands the content resolver to the shared MediaStoreQuery instance, then wires the tabs and
 * the pager. Checking a tab moves the pager. The pager's change listener is given this activity,
 * and the static tab getters expose the buttons to it.
 */
package com.brinetix.sender.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.MR.R;

import app.mediastore.query.MediaStoreQuery;
import app.ui.media.MediaPagerAdapter;
import app.ui.media.TabPageChangeListener;

/** The phone's videos and music, one tab each, over pages that follow the tabs. */
public class MediaLibraryActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    public RadioButton videoTab;
    public RadioButton audioTab;
    public ViewPager viewPager;

    public static RadioButton getVideoTab(MediaLibraryActivity activity) {
        return activity.videoTab;
    }

    public static RadioButton getAudioTab(MediaLibraryActivity activity) {
        return activity.audioTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_library);
        // Set before the pager gets its adapter and creates any page.
        MediaStoreQuery.getInstance().resolver = getContentResolver();
        videoTab = (RadioButton) findViewById(R.id.rb_video);
        audioTab = (RadioButton) findViewById(R.id.rb_audio);
        ((RadioGroup) findViewById(R.id.rg_media_tab)).setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_media);
        viewPager.setAdapter(new MediaPagerAdapter(this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The audio tab maps to page 1. Any other checked id, the video tab included, maps to page
        // 0.
        viewPager.setCurrentItem(checkedId == R.id.rb_audio ? 1 : 0);
    }
}
