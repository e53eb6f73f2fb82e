/*
 * Follows the camera path from the control screen: the Camera item asks for permissions, the
 * preview saves a photo under JCamera in external storage, and a home-key close broadcast finishes
 * the preview while a recent-apps one doesn't. closeSystemDialogs sends
 * ACTION_CLOSE_SYSTEM_DIALOGS with the given reason extra and idles the main looper, so receivers
 * have run before the checks. tearDown closes the receiver through CastHost.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import app.config2.AppState;
import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import standin.tv.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class PreviewActivityTest {
    final CastReceiver receiver = new CastReceiver(10000, false);
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        CastHost.close(receiver);
    }

    void closeSystemDialogs(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraItemOpensThePreviewAfterThePermissionsWhereAPhotoIsSavedAndHomeCloses() throws Exception {
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        receiver.start();
        EshowActivity eshow = CastHost.openControlScreen();
        // Grid position 2 is the Camera item; it first asks for permissions.
        eshow.gridView.performItemClick(null, 2, 2);
        // The user allows all that the system's dialog asks for.
        ShadowActivity.PermissionsRequest ask = shadowOf(eshow).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // A zero-filled array marks every permission as granted, since PERMISSION_GRANTED is 0.
        eshow.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, CastHost.started(PreviewActivity.class)).setup();
        PreviewActivity preview = screen.get();

        preview.cameraView.performClick();
        // The first path handed to the media scanner is the saved photo.
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "JCamera"), new File(path).getParentFile());
        assertTrue(new File(path).isFile());

        closeSystemDialogs("recentapps");
        assertFalse(preview.isFinishing());
        closeSystemDialogs("homekey");
        assertTrue(preview.isFinishing());
        // Running the rest of the lifecycle shows the destroyed screen takes itself out of
        // AppState.ACTIVITIES.
        screen.pause().stop().destroy();
        assertFalse(AppState.ACTIVITIES.contains(preview));
    }
}
