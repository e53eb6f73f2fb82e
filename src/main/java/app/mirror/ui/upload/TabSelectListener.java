/*
 * Connects the tab bar to MediaStoreActivity's pager. Selecting a tab moves the pager to the page
 * at the same position, and unselecting or reselecting a tab does nothing.
 */
package app.mirror.ui.upload;

import android.support.design.widget.TabLayout;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;

/**
 * Shows the page of the tab the user selects.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final MediaStoreActivity activity;

    public TabSelectListener(MediaStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions are used directly as page indexes, so tabs and pages must be in the same
        // order.
        MediaStoreActivity.getViewPager(this.activity).setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
