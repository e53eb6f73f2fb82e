package app.mirror.ui;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class PaintAgent {
    public String tag = "PaintAgent";
    public String host;
    public int port;
    public WebSocket session;
    public AsyncHttpClient.WebSocketConnectCallback callback;

    public PaintAgent(String host, int port){
        callback = new PaintConnectCallback(this);
        this.host = host;
        this.port = port;
    }

    public void start(){
        AsyncHttpClient.getDefaultInstance().websocket(new StringBuilder().append("ws://").append(host).append(":").append(port).toString(), null, callback);
    }

    public void stop(){
        if(session != null){
            session.close();
            session = null;
        }
    }

    /**
     * Returns true once the message is handed to the session, not when the server has received it.
     */
    public boolean send(String message){
        if(session == null)
            return false;

        session.send(message);
        return true;
    }


}
