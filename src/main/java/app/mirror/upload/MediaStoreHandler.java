/*
 * Lets background work signal MediaStoreActivity: a message whose what is 1 calls initTabs, and
 * other codes are ignored.
 */
package app.mirror.upload;

import android.os.Handler;
import android.os.Message;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;

public class MediaStoreHandler extends Handler {
    public final MediaStoreActivity activity;

    public MediaStoreHandler(MediaStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // The no-argument Handler constructor binds to the constructing thread's Looper, so
            // initTabs runs there rather than on the sender's thread.
            MediaStoreActivity.initTabs(this.activity);
        }
    }
}
