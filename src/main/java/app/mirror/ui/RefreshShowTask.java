/*
 * Delayed task from RefreshClickListener that makes the refresh button visible again, looking it
 * up in the same root view where the listener hid it.
 */
package app.mirror.ui;

import android.view.View;

public class RefreshShowTask implements Runnable {
    public final RefreshClickListener listener;

    public RefreshShowTask(RefreshClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // findViewById returns null when the root has no refresh view, and the next line would
        // then throw.
        View refresh = listener.root.findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
    }
}
