package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.config2.AppPrefs;
import app.config2.AppState;
import app.control.ServiceController;
import app.discovery.RecordController;
import app.screen.HwScreenRecorder;
import app.screen.PlayerFacade;
import app.screen.ScreenRecorderSw;
import app.stream.tcp.TcpClient;
import standin.tv.CastReceiver;

/**
 * The system's part of a cast in tests: MediaService created as the system would after
 * ServiceController.startService, and a stand-in receiver at AppState.PORT. The app's singletons
 * from an earlier test are dropped first.
 */
public class CastHost {

    public static CastReceiver open(boolean hardware, boolean fec) throws Exception {
        reset();
        AppState.HW_ACC_DEFAULT = hardware;
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CastReceiver tv = new CastReceiver(port, fec);
        tv.start();
        ServiceController.getInstance().startService(RuntimeEnvironment.getApplication(), R.drawable.pj_image_float_logo, port);
        Robolectric.buildService(MediaService.class).create();
        return tv;
    }

    /** Drops the app's singletons and the last test's service, as a new process would have. */
    public static void reset() throws Exception {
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
    }

    /** The user's yes to the screen-capture request of the ServiceActivity the app opened. */
    public static void acceptCapture(Intent opened) {
        ServiceActivity screen = Robolectric.buildActivity(ServiceActivity.class, opened).setup().get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    /** The screen-capture grant for the receiver at 127.0.0.1, as ServiceActivity sends it. */
    public static void grant(CastReceiver tv) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(AppState.ACTION_MEDIA_READY).putExtra("ipaddress", "127.0.0.1"));
        Wait.until("host info", () -> tv.width > 0);
    }

    /** Stops the cast and lets every recording task finish, so none reaches the next test's cast. */
    public static void close(CastReceiver tv) throws Exception {
        ServiceController.getInstance().refreshService();
        Wait.until("stop", () -> TcpClient.getInstance().worker == null);
        RecordController.getInstance().executor.shutdown();
        RecordController.getInstance().executor.awaitTermination(10, TimeUnit.SECONDS);
        RecordController.instance = null;
        AppState.SESSION_LISTENERS.clear();
        tv.stop();
    }
}
