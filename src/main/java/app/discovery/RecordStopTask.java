/*
 * Ends a session: it clears the recording flag, sends status 20, stops the player and the TCP
 * client, and releases any held wake lock.
 */
package app.discovery;

import app.screen.PlayerFacade;
import app.stream.tcp.TcpClient;

public class RecordStopTask implements Runnable {
    public final RecordController controller;

    public RecordStopTask(RecordController recordController) {
        this.controller = recordController;
    }

    @Override
    public void run() {
        controller.setRecording(false);
        // Sent before TcpClient.stop, while the connection is still open.
        controller.sendStatus(20);
        PlayerFacade.getInstance().stopRecording();
        TcpClient.getInstance().stop();
        if (controller.wakeLock != null) {
            controller.wakeLock.release();
            // Nulled so a later start or restart creates a fresh lock.
            controller.wakeLock = null;
        }
    }
}
