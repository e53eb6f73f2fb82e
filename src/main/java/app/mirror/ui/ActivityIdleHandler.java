/*
 * Idle callback that asks TvRemoteActivity to connect the held activity once the thread's message
 * queue has emptied.
 */
package app.mirror.ui;

import android.os.MessageQueue;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

// once the message queue is idle, let TvRemoteActivity connect
public class ActivityIdleHandler implements MessageQueue.IdleHandler{
    public final TvRemoteActivity activity;

    public ActivityIdleHandler(TvRemoteActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        TvRemoteActivity.connectFor(activity);
        // Returning false unregisters this handler, so the connect runs only once per
        // registration.
        return false;
    }
}
