/*
 * Background thread that calls the activity's loadFileInfo away from the UI thread; it keeps no
 * state beyond the activity reference.
 */
package app.mirror.upload;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;

public class MediaStoreLoadThread extends Thread {
    public final MediaStoreActivity activity;

    public MediaStoreLoadThread(MediaStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // loadFileInfo runs on this worker thread, and Android allows views to be touched only
        // from the UI thread.
        this.activity.loadFileInfo();
    }
}
