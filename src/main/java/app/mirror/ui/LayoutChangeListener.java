/*
 * Global layout listener that, on each layout pass of the observed view tree, updates the
 * activity's video layout and then calls refreshLayoutFor, both through TvRemoteActivity's static
 * helpers.
 */
package app.mirror.ui;

import android.view.ViewTreeObserver;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

// when the layout changes, update the activity's layout
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TvRemoteActivity activity;

    public LayoutChangeListener(TvRemoteActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        TvRemoteActivity.updateVideoLayoutFor(activity);
        TvRemoteActivity.refreshLayoutFor(activity);
    }
}
