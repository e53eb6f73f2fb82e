package app.mirror.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinetix.tvmirrorclient.TvRemoteActivity;
import com.brinetix.tvmirrorclient.talraRel.TalraRelDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.host.Wait;
import app.protocol.MirrorServerInfo;
import standin.tv.MirrorServerTv;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h1200dp")
public class TvMirrorClientTest {
    MirrorServerTv tv;

    @Before
    public void setUp() throws Exception {
        DeviceRegistry.clearDevices();
        tv = new MirrorServerTv("Living room", "1234");
        tv.start();
    }

    @After
    public void tearDown() throws Exception {
        tv.stop();
    }

    @Test
    public void pickedTvShowsItsScreenTakesTouchesAndPenAndClosesWithoutHeartbeat() throws Exception {
        AppCompatActivity phone = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new TvMirrorClient(phone).searchDevices();
        Wait.until("the TV listed", () -> DeviceRegistry.devices.size() == 1);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
        assertEquals("Living room", ((MirrorServerInfo) list.getAdapter().getItem(0)).name);
        list.performItemClick(null, 0, 0);
        enterPin(phone, "9999", null);
        enterPin(phone, "1234", ShadowDialog.getLatestDialog());
        Wait.until("the remote screen", () -> shadowOf(phone).peekNextStartedActivity() != null);
        TvRemoteActivity screen = Robolectric.buildActivity(TvRemoteActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();

        Wait.until("a frame shown", () -> ((BitmapDrawable) screen.videoView.getDrawable()).getBitmap() != null);
        assertEquals(MirrorServerTv.FRAME_WIDTH, ((BitmapDrawable) screen.videoView.getDrawable()).getBitmap().getWidth());
        assertEquals(MirrorServerTv.FRAME_HEIGHT, TvRemoteActivity.getBitmap(screen).getHeight());

        Wait.until("the key socket", () -> screen.keyAgent.session != null);
        touch(screen.videoView, MotionEvent.ACTION_DOWN, 100, 60);
        touch(screen.videoView, MotionEvent.ACTION_UP, 100, 60);
        Wait.until("the touch", () -> tv.keyMessages.size() == 2);
        assertEquals(Arrays.asList("DOWN50.0#30.0", "UP50.0#30.0"), tv.keyMessages);

        Wait.until("the paint socket", () -> screen.paintAgent.session != null);
        screen.root.findViewWithTag(RemoteConstants.PEN_KEY).performClick();
        Wait.until("the pen dialog", () -> screen.getFragmentManager().findFragmentByTag(RemoteConstants.PEN_KEY) != null);
        TalraRelDialog pen = (TalraRelDialog) screen.getFragmentManager().findFragmentByTag(RemoteConstants.PEN_KEY);
        ((ViewGroup) pen.getView().findViewById(R.id.tvc_pen_colors)).getChildAt(3).performClick();
        touch(screen.paintView, MotionEvent.ACTION_DOWN, 100, 60);
        touch(screen.paintView, MotionEvent.ACTION_MOVE, 200, 60);
        touch(screen.paintView, MotionEvent.ACTION_UP, 200, 60);
        Wait.until("the stroke", () -> tv.paintMessages.size() == 4);
        assertEquals(Arrays.asList("SET" + PaintStyle.brushSize + "#" + 0xFF1565C0 + "#false",
                "DOWN50.0#30.0", "MOVE100.0#30.0", "UP100.0#30.0"), tv.paintMessages);

        screen.root.findViewWithTag(RemoteConstants.SAVE_KEY).performClick();
        File dir = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int toasts = ShadowToast.shownToastCount();
        Wait.until("the screenshot saved", () -> ShadowToast.shownToastCount() > toasts);
        byte[] png = Files.readAllBytes(dir.listFiles()[0].toPath());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        tv.beating = false;
        Thread.sleep(300);
        screen.heartBeatAgent.lastBeatTime -= 8000; // as if the TV had been silent for 8 s
        Wait.until("the screen closed", () -> screen.isFinishing());
        assertEquals(screen.getString(R.string.tvc_heartbeat_lost), ShadowToast.getTextOfLatestToast());
        Wait.until("the session stopped", () -> tv.stoppedSessions.contains("S1"));
    }

    @Test
    public void fullTvSaysItsLimitIsReached() throws Exception {
        tv.pin = null;
        tv.maxSessions = 0;
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        new TvMirrorClient(phone).connectDevice("127.0.0.1");
        Wait.until("the message", () -> phone.getString(R.string.tv_mirror_max_conn_limited)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a PIN dialog other than previous and enters the code. */
    static void enterPin(Activity phone, String code, Dialog previous) throws Exception {
        Wait.until("the PIN dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().findViewById(R.id.pin_code_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char c : code.toCharArray()) {
            dialog.findViewById(phone.getResources().getIdentifier("pin_code_" + c, "id", phone.getPackageName()))
                    .performClick();
        }
        dialog.findViewById(R.id.pin_code_ok).performClick();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
