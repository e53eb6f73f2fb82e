/*
 * Text-message handler for the paint websocket; incoming strings are accepted and ignored, so
 * traffic on this channel flows outward only.
 */
package app.mirror.ui;

import com.koushikdutta.async.http.WebSocket;

public class PaintMessageListener implements WebSocket.StringCallback {
    public final PaintConnectCallback owner;

    public PaintMessageListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onStringAvailable(String message) {

    }
}
