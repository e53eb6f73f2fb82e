/*
 * Restarts capture on the existing session. It stops recording, waits, then repeats projection
 * setup with the intent and context stored by the last start, resends the size and status, and
 * starts streaming. Unlike the start task, it neither checks the recording flag nor reconnects
 * TcpClient.
 */
package app.discovery;

import android.content.Context;
import android.os.PowerManager;

import com.peldazo.eshowmedia.service.MediaService;

import app.config2.AppPrefs;
import app.config2.AppState;
import app.screen.PlayerFacade;
import app.stream.tcp.TcpClient;

public class RecordRestartTask implements Runnable {
    public final RecordController controller;

    public RecordRestartTask(RecordController recordController) {
        this.controller = recordController;
    }

    @Override
    public void run() {
        // The pause after stopRecording lets the player settle; 10 ms with hardware acceleration outside
        // debug mode, otherwise 500 ms.
        PlayerFacade.getInstance().stopRecording();
        long delay;
        if (AppState.HW_ACC_DEFAULT) {
            delay = AppState.DEBUG_MODE ? 500 : 10;
        } else {
            delay = 500;
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Recording is marked true before setup, and false again below if handleIntent fails.
        controller.setRecording(true);
        // The dimension is read again from preferences, so a changed setting applies on restart.
        int dim = AppPrefs.getInstance().getVideoDimension();
        if (PlayerFacade.getInstance().handleIntent(controller.context, controller.projectionIntent, dim)) {
            int width = PlayerFacade.getInstance().getWidth();
            int height = PlayerFacade.getInstance().getHeight();
            // Sends the same code 48 and status 19 as the start task, now with the freshly
            // computed size.
            TcpClient.getInstance().sendHostInfo(48, width, height);
            controller.sendStatus(19);
            // Streaming starts after the size and status are sent.
            PlayerFacade.getInstance().startStreaming();
            // A lock is taken only if none is held; acquire(7200000L) lets it lapse on its own
            // after two hours.
            if (controller.wakeLock == null) {
                try {
                    PowerManager pm = (PowerManager) MediaService.getInstance().getSystemService(Context.POWER_SERVICE);
                    controller.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
                    controller.wakeLock.acquire(7200000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            controller.setRecording(false);
        }
    }
}
