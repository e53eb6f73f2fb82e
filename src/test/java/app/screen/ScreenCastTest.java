package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import app.R;
import app.config2.AppState;
import app.control.ServiceController;
import app.host.CastHost;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import app.listener.ErrorListener;
import standin.tv.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class ScreenCastTest {
    CastReceiver tv;
    Application app;
    final List<String> errors = new ArrayList<>();

    void startCast(boolean hardware, boolean fec) throws Exception {
        tv = CastHost.open(hardware, fec);
        app = RuntimeEnvironment.getApplication();
        AppState.SESSION_LISTENERS.add(new Errors());
        CastHost.grant(tv);
        assertEquals(PlayerFacade.getInstance().getPort(), tv.width);
        assertEquals(PlayerFacade.getInstance().getRetryCount(), tv.height);
    }

    @After
    public void tearDown() throws Exception {
        CastHost.close(tv);
    }

    @Test
    public void hardwareRecorderStreamsRtpUntilRefreshed() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        startCast(true, false);
        HwScreenRecorder recorder = HwScreenRecorder.getInstance();
        Wait.until("streaming", () -> recorder.mEncoder != null);
        byte[] frame = new byte[3000];
        Arrays.fill(frame, 4, frame.length, (byte) 7);
        frame[3] = 1;
        frame[4] = 0x65;
        int index = recorder.mEncoder.dequeueInputBuffer(1000);
        recorder.mEncoder.getInputBuffer(index).put(frame);
        recorder.mEncoder.queueInputBuffer(index, 0, frame.length, 0, 0);
        Wait.until("the frame", () -> !tv.nalUnits.isEmpty());
        assertArrayEquals(Arrays.copyOfRange(frame, 4, frame.length), tv.nalUnits.get(0));
        assertTrue(tv.rtpPackets > 1);

        tv.send(0x31);
        Wait.until("the session error", () -> !errors.isEmpty());
        assertEquals(app.getString(R.string.connection_is_broken), errors.get(0));

        ServiceController.getInstance().refreshService();
        Wait.until("the stop status", () -> tv.commands.contains(20));
        Wait.until("the encoder released", () -> recorder.mEncoder == null);
        assertFalse(ServiceController.getInstance().isServiceRunning());
    }

    @Test
    public void softwareRecorderSendsFecUnits() throws Exception {
        startCast(false, true);
        ScreenRecorderSw recorder = ScreenRecorderSw.getInstance();
        Wait.until("streaming", () -> recorder.mCodec != null);
        recorder.mCodec.writeFrame(new byte[200 * 1000], 0, 200 * 1000, 1);
        Wait.until("a frame of FEC units", () -> tv.fecFrames > 0);
        assertEquals(0, tv.rtpPackets);
        assertTrue(tv.fecUnits > 1);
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
