/*
 * Forces the dialog window to 320dp wide whenever the list's layout changes. The width is
 * converted to pixels with the activity's density. The window is updated through the activity's
 * WindowManager only when its width differs.
 */
package app.mirror.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.mirror.ui.screen.DisplayUtils;

/**
 * Keeps the device-list dialog at the 320dp width TvMirrorClient gives its window when the list's
 * layout changes.
 */
public class DialogLayoutChangeListener implements View.OnLayoutChangeListener {
    public final TvMirrorClient owner;
    public final View root;

    public DialogLayoutChangeListener(TvMirrorClient owner, View root) {
        this.owner = owner;
        this.root = root;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // getRootView() gives the top view of the dialog's window, whose layout params hold the
        // window width.
        View window = root.getRootView();
        ViewGroup.LayoutParams params = window.getLayoutParams();
        int width = DisplayUtils.dpToPx(owner.activity, 320.0F);
        // When the width already matches, nothing is updated. This keeps the layout pass that
        // updateViewLayout itself causes from updating again. Params that are not WindowManager
        // params are left alone.
        if (params instanceof WindowManager.LayoutParams && params.width != width) {
            params.width = width;
            owner.activity.getWindowManager().updateViewLayout(window, params);
        }
    }
}
