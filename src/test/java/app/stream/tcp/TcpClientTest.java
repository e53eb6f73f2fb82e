package app.stream.tcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.R;
import app.config2.AppPrefs;
import app.config2.AppState;
import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import app.listener.ErrorListener;
import app.listener.MediaListener;
import app.listener.StateListener;
import standin.tv.CastReceiver;

/** The receiver's commands on the control link of a cast, as the app's listeners get them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class TcpClientTest {
    final CastReceiver tv = new CastReceiver(10000, false);
    final List<String> events = new ArrayList<>();
    OutputStream link;

    @Before
    public void cast() throws Exception {
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        tv.start();
        CastHost.castToListed(CastHost.launch(new Intent()));
        Listener listener = new Listener();
        AppState.SESSION_LISTENERS.add(listener);
        AppState.DEVICE_LISTENERS.add(listener);
        AppState.STATE_LISTENERS.add(listener);
        // The receiver's socket output feeds the phone's input, so bytes written here reach the
        // app's control-link reader.
        link = tv.link.getOutputStream();
    }

    @After
    public void tearDown() throws Exception {
        CastHost.close(tv);
    }

    static byte[] frame(int cmd) {
        // Builds a 21-byte frame with 0x11 at index 3 and the command at index 4; every other byte
        // is 0.
        byte[] f = new byte[21];
        f[3] = 0x11;
        f[4] = (byte) cmd;
        return f;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void framesJoinedOrSplitInReadsAndOverflowCancelsTheCast() throws Exception {
        // Builds 31 bytes: a whole 0x55 frame followed by the first 10 bytes of a 0x16 frame, so
        // one write carries a frame and a half.
        byte[] two = Arrays.copyOf(frame(0x55), 31);
        System.arraycopy(frame(0x16), 0, two, 21, 10);
        link.write(two);
        Wait.until("the code prompt", () -> events.contains("code"));
        // The sleep and the idle give a partial frame time to be acted on wrongly, but only "code"
        // may appear.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[code]", events.toString());
        // These last 11 bytes complete the 0x16 frame, which must now produce "pause".
        link.write(Arrays.copyOfRange(frame(0x16), 10, 21));
        Wait.until("the pause", () -> events.contains("pause"));

        tv.send(0x19);
        // Waiting for command 20 from the phone ensures the cancel has been handled before events
        // is compared.
        Wait.until("the stop status", () -> tv.commands.contains(20));
        assertEquals("[code, pause, cancel " + text(R.string.conn_overflow) + "]", events.toString());
    }

    @Test
    public void encoderResetToPortraitRestartsAndOversizeFrameBreaksTheLink() throws Exception {
        // Commands already recorded are skipped, so only a 0x13 sent after the reset counts as the
        // restart.
        int infos = tv.commands.size();
        tv.send(0x20, (byte) 5);
        Wait.until("the restart", () -> tv.commands.subList(infos, tv.commands.size()).contains(0x13));
        // After the reset with argument 5, the stored orientation must be 1.
        assertEquals(1, AppPrefs.getInstance().getOrientation());

        // These five bytes are written raw, outside the frame helper, and must end the link with
        // connection_is_broken.
        link.write(new byte[] {0, 0, 1, 0, 0x31});
        Wait.until("the error", () -> !events.isEmpty());
        assertEquals("[error " + text(R.string.connection_is_broken) + "]", events.toString());
    }

    class Listener implements ErrorListener, MediaListener, StateListener {
        public void onOpen() {
        }

        public void onError(String msg) {
            events.add("error " + msg);
        }

        public void onClose() {
        }

        public void onCancel(String msg) {
            events.add("cancel " + msg);
        }

        public void onMediaStart() {
            events.add("code");
        }

        public void onMediaMessage(String msg) {
        }

        public void onMediaEnd() {
            events.add("end");
        }

        public void onStart() {
        }

        public void onStop() {
        }

        public void onPause() {
            events.add("pause");
        }
    }
}
