/*
 * Writes a screenshot bitmap as name.png into the app's external pictures folder, replacing any
 * file of that name. It then shows a toast with the full path on the UI thread. A write failure
 * only prints the stack trace and shows no toast.
 */
package app.tvremote.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brinetix.tvmirrorclient.TvRemoteActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.mirror.ui.R;
import app.mirror.ui.ToastRunnable;

public class ScreenshotSaver {

    /**
     * Writes the bitmap as name.png into the app's pictures folder and tells the user where.
     */
    public static void save(Activity activity, String name, Bitmap bitmap) {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The cast means the activity passed in must be a TvRemoteActivity; any other activity
        // fails here with ClassCastException.
        activity.runOnUiThread(new ToastRunnable((TvRemoteActivity) activity,
                activity.getString(R.string.tvc_screenshot_saved, file.getPath())));
    }
}
