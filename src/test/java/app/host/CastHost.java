package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brinetix.a2dphelper.A2dpControlService;
import com.brinetix.sender.DeviceListActivity;
import com.brinetix.sender.EshowActivity;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;
import com.syvara.wificonnhelperlib.utils.WifiConnector;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config2.AppPrefs;
import app.config2.AppState;
import app.control.ControllerHub;
import app.control.ServiceController;
import app.discovery.BonjourDiscovery;
import app.discovery.DiscoveryStopper;
import app.discovery.MulticastClient;
import app.discovery.RecordController;
import app.net.NetworkUtils;
import app.screen.HwScreenRecorder;
import app.screen.PlayerFacade;
import app.screen.ScreenRecorderSw;
import app.stream.tcp.TcpClient;
import standin.tv.CastReceiver;

/**
 * The system's part of a cast in tests: the launcher opened as the phone opens it, the service
 * the app starts created as the system creates it, the user's yes to the screen capture, and the
 * process's end. The app's singletons from an earlier test are dropped first, as in a new process.
 */
public class CastHost {
    public static ActivityController<DeviceListActivity> launcher;
    public static org.robolectric.android.controller.ServiceController<MediaService> service;
    public static A2dpControlService a2dp;

    /** Drops the app's singletons and the last test's service, as a new process would have. */
    public static void reset() throws Exception {
        // LocalBroadcastManager keeps its singleton in the private static mInstance. Clearing it
        // drops receivers registered by the last test.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        RecordController.instance = null;
        TcpClient.instance = null;
        PlayerFacade.instance = null;
        ServiceController.instance = null;
        AppPrefs.instance = null;
        HwScreenRecorder.instance = null;
        ScreenRecorderSw.instance = null;
        BonjourDiscovery.instance = null;
        MulticastClient.instance = null;
        ControllerHub.instance = null;
        NetworkUtils.instance = null;
        // The connecting flag is static and would otherwise carry over from an earlier test.
        WifiConnector.setConnecting(false);
        AppState.PIN_CODE = null;
        AppState.HW_ACC_DEFAULT = true;
        launcher = null;
        service = null;
    }

    /** Opens the launcher with that intent; MediaService, which it starts, is created as the system would. */
    public static DeviceListActivity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(DeviceListActivity.class, intent).create();
        // Started services are consumed until MediaService is found or none are left. Other
        // services are skipped and not created.
        for (Intent next; service == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (MediaService.class.getName().equals(next.getComponent().getClassName())) {
                // Delivers the start command with flags 0 and start id 1, as the first start after
                // creation.
                service = Robolectric.buildService(MediaService.class, next).create().startCommand(0, 1);
            }
        }
        // The service exists before the launcher reaches start and resume, so those steps can
        // already use it.
        return launcher.start().postCreate(null).resume().visible().get();
    }

    /** Waits until the app has started an activity of the given class, and returns its intent. */
    public static Intent started(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Wait.until(screen.getSimpleName(), () -> {
            // Each started activity is consumed. Ones of other classes, or without a component,
            // are dropped and not checked again.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The user's yes to the screen-capture request of the ServiceActivity the app opened. */
    public static void acceptCapture(Intent opened) {
        ServiceActivity screen = Robolectric.buildActivity(ServiceActivity.class, opened).setup().get();
        // The capture request the activity started during setup is answered with RESULT_OK, which
        // stands for the user's yes.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    /**
     * The user taps the first receiver the launcher lists and allows the capture;
     * returns the intent of the EshowActivity that the app opens once the receiver has answered.
     */
    public static Intent castToListed(DeviceListActivity activity) throws Exception {
        Wait.until("a receiver listed", () -> !activity.devices.isEmpty());
        activity.deviceAdapter.getView(0, null, activity.deviceListView).performClick();
        acceptCapture(started(ServiceActivity.class));
        return started(EshowActivity.class);
    }

    /**
     * The user casts to the first receiver listed and the app opens its control screen; the A2DP
     * helper service that the screen binds is bound as the system would.
     */
    public static EshowActivity openControlScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bind mapping has to be in place before the control screen's setup binds the service.
        a2dp = Robolectric.buildService(A2dpControlService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, A2dpControlService.class),
                a2dp.onBind(null));
        // The launcher opens first and casts to the first listed receiver. The control screen is
        // then built from the intent the app produced.
        return Robolectric.buildActivity(EshowActivity.class, castToListed(launch(new Intent()))).setup().get();
    }

    /** The process's end: the launcher and the service go, every recording task finishes. */
    public static void close(CastReceiver tv) throws Exception {
        // The receiver stops even if ending the app throws.
        try {
            end();
        } finally {
            tv.stop();
        }
    }

    public static void end() throws Exception {
        // Discovery is stopped and its socket closed only when a launcher was opened.
        if (launcher != null) {
            launcher.pause().stop().destroy();
            new DiscoveryStopper(BonjourDiscovery.getInstance()).run();
            MulticastClient.getInstance().socket.close();
        }
        if (service != null) {
            service.destroy();
            // Waits until the TCP client's worker thread has cleared itself after the service is
            // destroyed.
            Wait.until("stop", () -> TcpClient.getInstance().worker == null);
        }
        RecordController.getInstance().executor.shutdown();
        // Waits up to 10 s for recording tasks to finish. The result is not checked, so unfinished
        // tasks do not fail the test here.
        RecordController.getInstance().executor.awaitTermination(10, TimeUnit.SECONDS);
        // The next getInstance builds a fresh controller with a new executor.
        RecordController.instance = null;
        // The session listener list is static and would otherwise keep the last test's listeners.
        AppState.SESSION_LISTENERS.clear();
    }
}
