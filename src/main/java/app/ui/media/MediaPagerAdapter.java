/*
 * Supplies the two pages of the media library pager: video at position 0 and audio at position 1.
 */
package app.ui.media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinetix.sender.player.FragmentAduio;
import com.brinetix.sender.player.FragmentVideo;
import com.brinetix.sender.player.MediaLibraryActivity;

/**
 * 媒体库ViewPager适配器
 * 
 * 管理两个Tab页：视频列表和音频列表
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {
    public final MediaLibraryActivity activity;
    /**
     * Holds whichever fragment getItem created last, which need not be the page on screen.
     */
    public Fragment currentFragment = null;

    public MediaPagerAdapter(MediaLibraryActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 falls to FragmentVideo; getCount allows only 0 and 1.
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
        // fragments are made once per page, not on every swipe.
        if (position == 1) {
            // 音频Tab
            currentFragment = new FragmentAduio();
        } else {
            // 视频Tab（默认）
            currentFragment = new FragmentVideo();
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        // 共2个Tab：视频、音频
        return 2;
    }
}
