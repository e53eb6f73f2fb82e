/*
 * Runnable wrapper that runs TvRemoteActivity.updateVideoLayoutFor on the held activity, so the
 * layout update can be posted to another thread's queue.
 */
package app.mirror.ui;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

// update view's Layout of a TvRemoteActivity
public class ActivityUpdateRunnable implements Runnable {
    public final TvRemoteActivity activity;

    public ActivityUpdateRunnable(TvRemoteActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        TvRemoteActivity.updateVideoLayoutFor(activity);
    }
}
