/*
 * Runnable that shows message as a short toast over the activity, so code running off the UI
 * thread can post it to display text.
 */
package app.mirror.ui;

import android.widget.Toast;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

// toast a string
public class ToastRunnable implements Runnable {
    public final TvRemoteActivity activity;
    public final String message;

    public ToastRunnable(TvRemoteActivity activity, String message){
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
