/*
 * Text-message handler for the key-event websocket; incoming strings are accepted and ignored, so
 * traffic on this channel flows outward only.
 */
package app.mirror.ui;

import com.koushikdutta.async.http.WebSocket;

public class AgentMessageListener implements WebSocket.StringCallback {
    public final AgentConnectCallback owner;

    public AgentMessageListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onStringAvailable(String message) {

    }
}
