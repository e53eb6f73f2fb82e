package app.mirror.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.tv.WebUploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadThreadTest {

    @Test
    public void uploadsTheFileToTheTvAndDismissesTheProgressDialog() throws Exception {
        WebUploadServer tv = new WebUploadServer(0);
        tv.start();
        try {
            byte[] bytes = new byte[300 * 1024];
            new Random(5).nextBytes(bytes);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File file = new File(activity.getCacheDir(), "clip.mp4");
            Files.write(file.toPath(), bytes);

            ProgressDialog dialog = upload(activity, "http://127.0.0.1:" + tv.port + "/upload", file);
            assertArrayEquals(bytes, tv.files.get("clip.mp4"));
            assertEquals("true", tv.fields.get("autoInstall"));
            assertEquals(100, dialog.getProgress());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void refusedConnectionDismissesTheProgressDialog() throws Exception {
        WebUploadServer tv = new WebUploadServer(0);
        tv.start();
        tv.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), new byte[10]);
        upload(activity, "http://127.0.0.1:" + tv.port + "/upload", file);
    }

    /** Runs an UploadThread; returns its dialog once dismissed. */
    private static ProgressDialog upload(Activity activity, String url, File file) throws Exception {
        UploadThread thread = new UploadThread(activity, url, file.getPath());
        ProgressDialog dialog = UploadThread.getProgressDialog(thread);
        assertTrue(dialog.isShowing());
        thread.start();
        for (long end = System.currentTimeMillis() + 10000;
                dialog.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        return dialog;
    }
}
