package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cameralibrary.JCameraView;
import com.example.MR.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void cameraFollowsTheActivityAndAPhotoReachesHandleCapture() {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        JCameraView view = controller.get().cameraView;
        assertNotNull(view.camera);
        controller.pause();
        assertNull(view.camera);
        controller.resume();
        assertNotNull(view.camera);

        view.performClick();
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        File dir = new File(Environment.getExternalStorageDirectory(), "JCamera");
        assertEquals(dir, new File(path).getParentFile());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void refusedAudioPermissionShowsTheToast() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        activity.cameraView.performLongClick();
        assertEquals(activity.getString(R.string.set_audio_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeKeyFinishesTheActivityAndRecentAppsDoesNot() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
