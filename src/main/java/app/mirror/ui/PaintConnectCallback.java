/*
 * Completes the PaintAgent websocket connection. On success it stores the socket as the agent's
 * session and attaches close, text and binary listeners; on failure it only prints the error and
 * leaves session null.
 */
package app.mirror.ui;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class PaintConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {
    public final PaintAgent owner;

    public PaintConnectCallback(PaintAgent owner){
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e, WebSocket webSocket) {
        if (e != null) {
            e.printStackTrace();
            return;
        }

        owner.session = webSocket;

        webSocket.setClosedCallback(new PaintCloseListener(this));

        webSocket.setStringCallback(new PaintMessageListener(this));

        webSocket.setDataCallback(new PaintDataListener(this));
    }
}
