package eshow.sender.listeners;

import android.os.MessageQueue;

import com.brinetix.sender.EshowActivity;

import app.overlay.PopPointView;

/**
 * Creates and starts the connection on the first idle moment.
 */
public class EshowIdleHandler implements MessageQueue.IdleHandler {
    public final EshowActivity activity;

    public EshowIdleHandler(EshowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        EshowActivity.setConnection(activity, new PopPointView());
        EshowActivity.getConnection(activity).attach(EshowActivity.getAppContext(activity));
        EshowActivity.getConnection(activity).show();
        // Returning false removes this handler, so setup runs once on the first idle moment.
        return false;
    }
}
