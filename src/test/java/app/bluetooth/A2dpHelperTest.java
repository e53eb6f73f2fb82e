package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brinetix.a2dphelper.A2DPHelperFloatView;
import com.brinetix.a2dphelper.A2dpControlService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;

import standin.tv.A2dpSinkTv;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = A2dpHelperTest.RecordingA2dp.class)
public class A2dpHelperTest {
    static final String MAC = "00:11:22:33:AA:BB";

    /** Robolectric's A2DP profile, plus a connect that records the device and connects it. */
    @Implements(BluetoothA2dp.class)
    public static class RecordingA2dp extends ShadowBluetoothA2dp {
        public final List<BluetoothDevice> connects = new ArrayList<>();

        @Implementation
        protected boolean connect(BluetoothDevice device) {
            connects.add(device);
            addDevice(device, BluetoothProfile.STATE_CONNECTED);
            return true;
        }
    }

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice device = adapter.getRemoteDevice(MAC);
    BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
    A2dpSinkTv tv = new A2dpSinkTv("Living room", MAC);
    ServiceController<A2dpControlService> controller = Robolectric.buildService(A2dpControlService.class).create();
    A2dpControlService service = controller.get();
    Activity activity = Robolectric.setupActivity(Activity.class);
    A2dpHelper helper;

    @Before
    public void setUp() {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, A2dpControlService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        controller.destroy();
        if (tv.socket != null) {
            tv.stop();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the helper on the activity and asks the TV on loopback. */
    A2DPHelperFloatView query() {
        helper = new A2dpHelper(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, helper.service);
        helper.queryDevice("127.0.0.1");
        return service.floatView;
    }

    static void touch(A2DPHelperFloatView view) {
        View button = view.getChildAt(0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void sendAdapterState(int state) {
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tvSinkButtonConnectsThenOffersDisconnectAndStops() throws Exception {
        shadowOf(adapter).setEnabled(true);
        tv.start();
        A2DPHelperFloatView view = query();
        waitFor(() -> view.getVisibility() == View.VISIBLE && !A2DPHelperFloatView.isAnimating(view));

        touch(view);
        assertEquals(View.VISIBLE, view.menuLayout.getVisibility());
        assertEquals("Connect \"Living room\"", view.actionView.getText().toString());

        view.actionView.performClick();
        assertEquals(Collections.singletonList(device), ((RecordingA2dp) Shadow.extract(a2dp)).connects);
        waitFor(() -> tv.connectRequests.contains(MAC));

        touch(view);
        assertEquals("Disconnect \"Living room\"", view.actionView.getText().toString());

        helper.stop();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(helper.connection));
    }

    @Test
    public void silentTvLeavesEverythingOff() throws Exception {
        shadowOf(adapter).setEnabled(true);
        boolean[] reply = new boolean[2];
        A2DPHelperFloatView view = query();
        helper.setCallback((ip, isServiceOn, name, mac) -> {
            reply[1] = isServiceOn;
            reply[0] = true;
        });
        waitFor(() -> reply[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reply[1]);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(service.receiverRegistered);
    }

    @Test
    public void bluetoothIsTurnedOnAndAFoundDeviceReconnectsWhenTheProfileReturns() throws Exception {
        shadowOf(adapter).setEnabled(false);
        tv.start();
        A2DPHelperFloatView view = query();
        waitFor(adapter::isEnabled);
        sendAdapterState(BluetoothAdapter.STATE_ON);
        waitFor(() -> view.getVisibility() == View.VISIBLE);

        touch(view);
        sendAdapterState(BluetoothAdapter.STATE_OFF);
        assertEquals(null, service.a2dpProfile);
        sendAdapterState(BluetoothAdapter.STATE_ON);
        assertEquals(Collections.singletonList(device), ((RecordingA2dp) Shadow.extract(a2dp)).connects);
        waitFor(() -> tv.connectRequests.contains(MAC));
    }
}
