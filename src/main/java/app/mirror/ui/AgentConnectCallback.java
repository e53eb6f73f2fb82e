/*
 * Completes the KeyEventAgent websocket connection. On success it stores the socket as the agent's
 * session and attaches close, text and binary listeners; on failure it only prints the error and
 * leaves session null.
 */
package app.mirror.ui;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class AgentConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {
    public final KeyEventAgent owner;

    public AgentConnectCallback(KeyEventAgent owner){
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e, WebSocket webSocket) {
        if (e != null) {
            e.printStackTrace();
            return;
        }

        owner.session = webSocket;

        webSocket.setClosedCallback(new AgentCloseListener(this));

        webSocket.setStringCallback(new AgentMessageListener(this));

        webSocket.setDataCallback(new AgentDataListener(this));
    }
}
