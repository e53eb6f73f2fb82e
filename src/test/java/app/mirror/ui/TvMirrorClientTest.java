package app.mirror.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinetix.sender.DeviceListActivity;
import com.brinetix.tvmirrorclient.TvRemoteActivity;
import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;
import com.brinetix.tvmirrorclient.httpfiles.fragment.FolderDataFragment;
import com.brinetix.tvmirrorclient.talraRel.PenDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.host.CastHost;
import app.host.MediaProvider;
import app.host.PhoneWifi;
import app.host.Wait;
import app.protocol.MirrorServerInfo;
import standin.tv.MirrorServerTv;
import standin.tv.WebUploadServer;

/** The TV remote from the launcher's TV button on a 720x1600 phone, not a whole multiple of 960x540. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1600dp")
public class TvMirrorClientTest {
    final Application app = RuntimeEnvironment.getApplication();
    final MirrorServerTv tv = new MirrorServerTv("Living room", "1234");
    DeviceListActivity launcher;

    @Before
    public void setUp() throws Exception {
        CastHost.reset();
        // The registry is static, so devices found by an earlier test would otherwise break
        // pickTv's check for exactly one device.
        DeviceRegistry.clearDevices();
        PhoneWifi.join("Home_WIFI");
        tv.start();
        launcher = CastHost.launch(new Intent());
    }

    @After
    public void tearDown() throws Exception {
        try {
            CastHost.end();
        } finally {
            tv.stop();
        }
    }

    @Test
    public void tvButtonPinThenFramesKeysPenAndScreenshotUntilTheTvFallsSilent() throws Exception {
        TvRemoteActivity screen = openRemote();
        assertEquals(MirrorServerTv.FRAME_WIDTH, TvRemoteActivity.getBitmap(screen).getWidth());
        Wait.until("the key socket", () -> screen.keyAgent.session != null);
        touch(screen.videoView, MotionEvent.ACTION_DOWN, 0.5f);
        touch(screen.videoView, MotionEvent.ACTION_UP, 0.5f);
        screen.root.findViewWithTag(RemoteConstants.HOME_KEY).performClick();
        Wait.until("the tap and key", () -> tv.keyMessages.size() == 3);
        // Half the width at half the height becomes 480,270, half of 960 and 540, so touches
        // arrive in the TV frame's coordinates whatever the view's size; the home key arrives as
        // KEY3.
        assertEquals(Arrays.asList("DOWN480.0#270.0", "UP480.0#270.0", "KEY3"), tv.keyMessages);

        Wait.until("the paint socket", () -> screen.paintAgent.session != null);
        screen.root.findViewWithTag(RemoteConstants.PEN_KEY).performClick();
        Wait.until("the pen dialog", () -> screen.getFragmentManager().findFragmentByTag(RemoteConstants.PEN_KEY) != null);
        PenDialog pen = (PenDialog) screen.getFragmentManager().findFragmentByTag(RemoteConstants.PEN_KEY);
        ((ViewGroup) pen.getView().findViewById(R.id.tvc_pen_colors)).getChildAt(3).performClick();
        touch(screen.paintView, MotionEvent.ACTION_DOWN, 0.5f);
        touch(screen.paintView, MotionEvent.ACTION_MOVE, 0.75f);
        touch(screen.paintView, MotionEvent.ACTION_UP, 0.75f);
        Wait.until("the stroke", () -> tv.paintMessages.size() == 4);
        // The pen settings arrive before the stroke; the move at 0.75 of the width maps to 720 on
        // the same 960-wide scale.
        assertEquals(Arrays.asList("SET" + PaintStyle.brushSize + "#" + 0xFF1565C0 + "#false",
                "DOWN480.0#270.0", "MOVE720.0#270.0", "UP720.0#270.0"), tv.paintMessages);

        screen.root.findViewWithTag(RemoteConstants.SAVE_KEY).performClick();
        File dir = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The count is taken before waiting, so only a toast shown after the click counts as the
        // save being done.
        int toasts = ShadowToast.shownToastCount();
        Wait.until("the screenshot saved", () -> ShadowToast.shownToastCount() > toasts);
        byte[] png = Files.readAllBytes(dir.listFiles()[0].toPath());
        // Only the first four bytes are compared, the signature that opens every PNG file.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        tv.beating = false;
        // Wait advances the paused main looper by the real time elapsed, so this wait lasts about
        // the 8 s that its label names.
        Wait.until("the screen closed after 8 s of silence", screen::isFinishing);
        assertEquals(screen.getString(R.string.tvc_heartbeat_lost), ShadowToast.getTextOfLatestToast());
        Wait.until("the session stopped", () -> tv.stoppedSessions.contains("S1"));
    }

    @Test
    public void filesPickedFileReachesTheTv() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        byte[] bytes = new byte[300 * 1024];
        // A fixed seed gives the same 300 KB of content on every run.
        new Random(5).nextBytes(bytes);
        MediaProvider.add("report.pdf", "application/pdf", bytes);
        WebUploadServer upload = new WebUploadServer(WebUploadServer.PORT);
        upload.start();
        TvRemoteActivity screen = openRemote();
        assertFalse("a loopback address hides where the TV is", InetAddress.getByName(screen.host).isLoopbackAddress());

        screen.root.findViewWithTag(RemoteConstants.FILES_KEY).performClick();
        // The files key starts the picker for a result. The picker is built from that same intent,
        // and its result is handed back to the remote with receiveResult.
        ShadowActivity.IntentForResult files = shadowOf(screen).getNextStartedActivityForResult();
        MediaStoreActivity picker = Robolectric.buildActivity(MediaStoreActivity.class, files.intent).setup().get();
        Wait.until("the lists", () -> picker.vpFile.getAdapter() != null);
        // Tab index 4 holds the documents list, the same tab MediaStoreActivityTest checks.
        picker.tlFile.getTabAt(4).select();
        RecyclerView docs = ((FolderDataFragment) picker.fragments.get(4)).recyclerView;
        Wait.until("report.pdf listed", () -> docs.getChildCount() == 1);
        docs.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(files.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Wait.until("the upload", () -> upload.files.containsKey("report.pdf"));
        upload.stop();
        assertArrayEquals(bytes, upload.files.get("report.pdf"));
        screen.root.findViewWithTag(RemoteConstants.CLOSE_KEY).performClick();
    }

    @Test
    public void fullTvSaysItsLimitIsReached() throws Exception {
        // With pin null no PIN is entered here, and with a session limit of 0 picking the TV must
        // end in the limit toast.
        tv.pin = null;
        tv.maxSessions = 0;
        pickTv();
        Wait.until("the message", () -> app.getString(R.string.tv_mirror_max_conn_limited)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launcher's TV button, then the one TV listed. */
    void pickTv() throws Exception {
        launcher.findViewById(R.id.iv_tv_mirror).performClick();
        // Discovery runs in the background, so the dialog is read only once exactly one device has
        // been registered.
        Wait.until("the TV listed", () -> DeviceRegistry.devices.size() == 1);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
        assertEquals("Living room", ((MirrorServerInfo) list.getAdapter().getItem(0)).name);
        list.performItemClick(null, 0, 0);
    }

    /** The TV picked, a wrong PIN then its own; the remote screen, which the system shows in landscape. */
    TvRemoteActivity openRemote() throws Exception {
        pickTv();
        // The wrong code goes first, so the second enterPin call passes the dialog that is current
        // then as the one to skip, and waits for a fresh dialog.
        enterPin("9999", null);
        enterPin("1234", ShadowDialog.getLatestDialog());
        Intent remote = CastHost.started(TvRemoteActivity.class);
        // The qualifiers change before the activity is built, so it is created with a landscape
        // configuration.
        RuntimeEnvironment.setQualifiers("+land");
        TvRemoteActivity screen = Robolectric.buildActivity(TvRemoteActivity.class, remote).setup().get();
        Wait.until("a frame shown", () -> ((BitmapDrawable) screen.videoView.getDrawable()).getBitmap() != null);
        return screen;
    }

    /** Waits for a PIN dialog other than previous and enters the code. */
    void enterPin(String code, Dialog previous) throws Exception {
        Wait.until("the PIN dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().findViewById(R.id.pin_code_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char c : code.toCharArray()) {
            // Each digit button is looked up by its resource name, pin_code_ followed by the
            // digit, so any code string works without a table of ids.
            dialog.findViewById(app.getResources().getIdentifier("pin_code_" + c, "id", app.getPackageName())).performClick();
        }
        dialog.findViewById(R.id.pin_code_ok).performClick();
    }

    /** A touch at the view's height centre and at fraction x of its width. */
    static void touch(View view, int action, float x) {
        // Down time, event time and meta state are all 0, and y is always the view's vertical
        // centre.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * view.getWidth(), view.getHeight() / 2f, 0));
    }
}
