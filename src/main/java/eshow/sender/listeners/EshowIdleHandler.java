/*
 * Stores a new PopPointView in the activity and only then attaches and shows it, so later
 * getPointView calls reach the same instance.
 */
package eshow.sender.listeners;

import android.os.MessageQueue;

import com.brinetix.sender.EshowActivity;

import app.overlay.PopPointView;

/**
 * Creates and shows the blinking point overlay on the first idle moment.
 */
public class EshowIdleHandler implements MessageQueue.IdleHandler {
    public final EshowActivity activity;

    public EshowIdleHandler(EshowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        EshowActivity.setPointView(activity, new PopPointView());
        EshowActivity.getPointView(activity).attach(EshowActivity.getAppContext(activity));
        EshowActivity.getPointView(activity).show();
        // Returning false removes this handler from the message queue, so the overlay is built
        // only once.
        return false;
    }
}
