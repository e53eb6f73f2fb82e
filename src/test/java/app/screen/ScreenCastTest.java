package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import com.brinetix.sender.DeviceListActivity;
import com.brinetix.sender.component.settingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import app.R;
import app.config2.AppState;
import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import app.listener.ErrorListener;
import standin.tv.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class ScreenCastTest {
    final CastReceiver tv = new CastReceiver(10000, false);
    final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        tv.start();
    }

    @After
    public void tearDown() throws Exception {
        CastHost.close(tv);
    }

    /** The user taps the receiver the launcher lists and allows the capture. */
    void cast(DeviceListActivity launcher) throws Exception {
        CastHost.castToListed(launcher);
        // The listener is added once casting has started, and it collects only onError messages
        // into errors.
        AppState.SESSION_LISTENERS.add(new Errors());
        // A width still at 0 means the receiver has not yet got the host info.
        Wait.until("the host info", () -> tv.width != 0);
        assertEquals(PlayerFacade.getInstance().getWidth(), tv.width);
        assertEquals(PlayerFacade.getInstance().getHeight(), tv.height);
    }

    @Test
    public void hardwareRecorderStreamsRtpUntilTheSessionBreaks() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        cast(CastHost.launch(new Intent()));
        // Android 8 and later reject a foreground notification without a small icon.
        assertNotNull(shadowOf(CastHost.service.get()).getLastForegroundNotification().getSmallIcon());
        HwScreenRecorder recorder = HwScreenRecorder.getInstance();
        Wait.until("streaming", () -> recorder.mEncoder != null);
        byte[] frame = new byte[3000];
        // After the fill and the two writes, the frame is 0,0,0,1 then 0x65 followed by 2995 bytes
        // of 7: a four-byte start code and a 2996-byte NAL.
        Arrays.fill(frame, 4, frame.length, (byte) 7);
        frame[3] = 1;
        frame[4] = 0x65;
        int index = recorder.mEncoder.dequeueInputBuffer(1000);
        recorder.mEncoder.getInputBuffer(index).put(frame);
        recorder.mEncoder.queueInputBuffer(index, 0, frame.length, 0, 0);
        Wait.until("the frame", () -> !tv.nalUnits.isEmpty());
        // The receiver's first NAL equals bytes 4 to the end, so the start code was stripped; more
        // than one RTP packet shows the NAL was split.
        assertArrayEquals(Arrays.copyOfRange(frame, 4, frame.length), tv.nalUnits.get(0));
        assertTrue(tv.rtpPackets > 1);

        // After this command from the receiver, the session must report connection_is_broken to
        // the listener.
        tv.send(0x31);
        Wait.until("the session error", () -> !errors.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_is_broken), errors.get(0));
    }

    @Test
    public void softwareRecorderSendsTheDrawnScreenAsH264InFecUnits() throws Exception {
        tv.fec = true;
        DeviceListActivity launcher = CastHost.launch(new Intent());
        // Clicking setting_software on the settings screen selects the software recorder before
        // the cast starts.
        Robolectric.buildActivity(settingActivity.class).setup().get().findViewById(R.id.setting_software).performClick();
        cast(launcher);
        ScreenRecorderSw recorder = ScreenRecorderSw.getInstance();
        Wait.until("streaming", () -> recorder.mCodec != null);
        draw(recorder.mSurface, Color.BLUE);
        Wait.until("the first access unit", () -> !tv.accessUnits.isEmpty());
        // H.264 NAL types 7 and 8, the sequence and picture parameter sets, must open the first
        // access unit, and type 5, an IDR slice, must be in it.
        assertEquals(Arrays.asList(7, 8), tv.accessUnits.get(0).subList(0, 2));
        assertTrue(tv.accessUnits.get(0).contains(5));
        draw(recorder.mSurface, Color.YELLOW);
        Wait.until("a later frame", () -> tv.accessUnits.size() > 1);
        // A later frame must hold type 1, a non-IDR slice; with fec on, nothing goes out as plain
        // RTP and several FEC units arrive.
        assertTrue(tv.accessUnits.get(1).contains(1));
        assertEquals(0, tv.rtpPackets);
        assertTrue(tv.fecUnits > 1);
    }

    /** The phone's screen as the virtual display shows it: a picture drawn into its surface. */
    static void draw(Surface display, int color) {
        Canvas canvas = display.lockCanvas(null);
        canvas.drawColor(color);
        // The default Paint draws the circle in black, so the picture is not one flat colour.
        canvas.drawCircle(200, 300, 100, new android.graphics.Paint());
        display.unlockCanvasAndPost(canvas);
    }

    class Errors implements ErrorListener {
        public void onOpen() {
        }

        public void onError(String msg) {
            errors.add(msg);
        }

        public void onClose() {
        }

        public void onCancel(String msg) {
        }
    }
}
