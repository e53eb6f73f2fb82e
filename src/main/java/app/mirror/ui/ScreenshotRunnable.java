/*
 * Saves the activity's current video frame as an image named shot_ followed by a yyyyMMdd_HHmmss
 * time stamp. The frame is copied while holding the activity's bitmap lock, so saving works on a
 * private copy, which is recycled once saved.
 */
package app.mirror.ui;

import android.graphics.Bitmap;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

import app.tvremote.screen.ScreenshotSaver;

import java.text.SimpleDateFormat;
import java.util.Date;

// save video frame as image file
public class ScreenshotRunnable implements Runnable {
    public final TvRemoteActivity activity;

    public ScreenshotRunnable(TvRemoteActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returns without saving when the activity has no bitmap.
        if( TvRemoteActivity.getBitmap(activity) == null)
            return;

        Bitmap overlay = null;
        // copy the current frame while holding its lock
        synchronized (TvRemoteActivity.getBitmapLock(activity)) {
            overlay = TvRemoteActivity.getBitmap(activity).copy(Bitmap.Config.ARGB_8888, true);
        }

        String filename = "shot_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        ScreenshotSaver.save(activity, filename, overlay);

        // recycle bmp
        overlay.recycle();
    }
}
