/*
 * Begins a recording session on the controller's pool. It does nothing while recording, stores the
 * intent and context for later restarts and points PlayerFacade at the given address. Only when
 * handleIntent succeeds does it mark recording, connect TcpClient, send the size and status, and
 * take a wake lock.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.peldazo.eshowmedia.service.MediaService;

import app.config2.AppPrefs;
import app.config2.AppState;
import app.screen.PlayerFacade;
import app.stream.tcp.TcpClient;

public class RecordStartTask implements Runnable {

    public final RecordController controller;
    public final Intent intent;
    public final Context context;
    public final String ipAddress;

    public RecordStartTask(RecordController recordController, Intent resultIntent, Context callerContext, String serverIp) {
        controller = recordController;
        intent = resultIntent;
        context = callerContext;
        ipAddress = serverIp;
    }

    @Override
    public void run() {
        // Guards against a second start, for example from repeated startRecord calls.
        if (controller.isRecording()) {
            return;
        }
        // Stored before setup, so restartRecord can reuse them even if this setup fails.
        controller.projectionIntent = intent;
        controller.context = context;
        PlayerFacade.getInstance().setSource(ipAddress);
        int dim = AppPrefs.getInstance().getVideoDimension();
        if (PlayerFacade.getInstance().handleIntent(context, controller.projectionIntent, dim)) {
            controller.setRecording(true);
            // Connects to the server name reported by PlayerFacade on AppState.PORT before the
            // size and status are sent over it.
            TcpClient.getInstance().connect(PlayerFacade.getInstance().getServerName(), AppState.PORT);
            int width = PlayerFacade.getInstance().getWidth();
            int height = PlayerFacade.getInstance().getHeight();
            // Width and height come from getWidth and getHeight; 48 and status 19 are
            // protocol codes sent in this order.
            TcpClient.getInstance().sendHostInfo(48, width, height);
            controller.sendStatus(19);
            if (controller.wakeLock == null) {
                try {
                    PowerManager mgr = (PowerManager) MediaService.getInstance().getSystemService(Context.POWER_SERVICE);
                    controller.wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
                    // Acquired without a timeout, so it is held until RecordStopTask releases it.
                    controller.wakeLock.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
