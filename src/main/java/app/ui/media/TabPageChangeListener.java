/*
 * Keeps the two tab buttons of MediaLibraryActivity in step with the pager. On each page change it
 * checks the tab for the new page and gives it the tab_check color, while the other tab gets
 * tab_normal.
 */
package app.ui.media;

import android.support.v4.view.ViewPager;

import app.R;
import com.brinetix.sender.player.MediaLibraryActivity;

/**
 * Tab页切换监听器
 * 
 * 切换Tab时更新Tab按钮的选中状态和文字颜色
 */
public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final MediaLibraryActivity activity;

    public TabPageChangeListener(MediaLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions follow MediaPagerAdapter, with 0 for video and 1 for audio; any other position
        // changes nothing. Only the new tab is set checked here; the other is not unchecked in
        // this method.
        switch (position) {
            case 0: // 视频Tab
                MediaLibraryActivity.getVideoTab(activity).setChecked(true);
                MediaLibraryActivity.getVideoTab(activity).setTextColor(activity.getResources().getColor(R.color.tab_check));
                MediaLibraryActivity.getAudioTab(activity).setTextColor(activity.getResources().getColor(R.color.tab_normal));
                break;
            case 1: // 音频Tab
                MediaLibraryActivity.getAudioTab(activity).setChecked(true);
                MediaLibraryActivity.getVideoTab(activity).setTextColor(activity.getResources().getColor(R.color.tab_normal));
                MediaLibraryActivity.getAudioTab(activity).setTextColor(activity.getResources().getColor(R.color.tab_check));
                break;
        }
    }
}
