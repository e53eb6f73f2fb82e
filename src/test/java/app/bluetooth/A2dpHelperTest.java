package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brinetix.a2dphelper.A2DPHelperFloatView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;

import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import standin.tv.A2dpSinkTv;
import standin.tv.CastReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProjectionManager.class, A2dpHelperTest.RecordingA2dp.class})
public class A2dpHelperTest {
    static final String MAC = "00:11:22:33:AA:BB";

    /** Robolectric's A2DP profile, plus a connect that records the device and connects it. */
    @Implements(BluetoothA2dp.class)
    public static class RecordingA2dp extends ShadowBluetoothA2dp {
        public final List<BluetoothDevice> connects = new ArrayList<>();

        @Implementation
        protected boolean connect(BluetoothDevice device) {
            // Records the device and then marks it connected, so getConnectedDevices on the shadow
            // reflects the connect.
            connects.add(device);
            addDevice(device, BluetoothProfile.STATE_CONNECTED);
            return true;
        }
    }

    final CastReceiver receiver = new CastReceiver(10000, false);
    final A2dpSinkTv tv = new A2dpSinkTv("Living room", MAC);

    // The TV stops first, then CastHost.close ends the app's side and stops the receiver even if
    // ending throws.
    @After
    public void tearDown() throws Exception {
        tv.stop();
        CastHost.close(receiver);
    }

    // Down at t=0 and up at t=10 at the same point (5, 5) make a tap with no movement. Idling the
    // main looper then runs whatever the tap posted.
    static void touch(A2DPHelperFloatView view) {
        View button = view.getChildAt(0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothIsTurnedOnAndTheFloatingButtonConnectsTheTvSpeaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Bluetooth starts off, so the first wait below proves the app turns it on itself.
        shadowOf(adapter).setEnabled(false);
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        receiver.start();
        tv.start();
        CastHost.openControlScreen();

        Wait.until("Bluetooth turned on", adapter::isEnabled);
        // The state-change broadcast is sent by hand to tell the app's receivers that the adapter
        // is on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        A2DPHelperFloatView view = CastHost.a2dp.floatView;
        // The test waits until the button is shown and not animating, so the touch lands on it in
        // its final place.
        Wait.until("the floating button", () -> view.getVisibility() == View.VISIBLE && !A2DPHelperFloatView.isAnimating(view));
        touch(view);
        assertEquals("Connect \"Living room\"", view.actionView.getText().toString());
        view.actionView.performClick();
        // Exactly one connect, with the bonded device, went through the proxy.
        assertEquals(Collections.singletonList(device), ((RecordingA2dp) Shadow.extract(a2dp)).connects);
        Wait.until("the connect command at the TV", () -> tv.connectRequests.contains(MAC));
        touch(view);
        // Once connected, the same tap offers disconnect instead.
        assertEquals("Disconnect \"Living room\"", view.actionView.getText().toString());
        // The user drags the button straight down.
        view.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The move goes from y 5 to y 105, a change of 100, and the next line expects the window's
        // y to be 100.
        view.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 105, 0));
        assertEquals(100, view.layoutParams.y);
    }
}
