package app.mirror.ui;

import android.view.MotionEvent;
import android.view.View;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class KeyEventAgent {
    public String tag = "KeyEventAgent";
    public String host;
    public int port;
    public int scaleX = 1;
    public int scaleY = 1;
    public WebSocket session;
    public AsyncHttpClient.WebSocketConnectCallback callback;

    public KeyEventAgent(String host, int port){
        callback = new AgentConnectCallback(this);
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

    public boolean send(String message){
        if(session == null)
            return false;

        session.send(message);
        return true;
    }

    /**
     * A pair with a zero factor is ignored, which keeps the divisors in handleTouch nonzero; for
     * example setScale(2, 0) leaves the previous scale in place.
     */
    public void setScale(int sx, int sy){
        if(sx * sy == 0)
            return;

        scaleX = sx;
        scaleY = sy;

    }


    public boolean handleTouch(View v, MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                float x1 = event.getX();
                float y1 = event.getY();
                try {
                    // With scaleX and scaleY both 2, a touch at (100, 50) sends DOWN50.0#25.0,
                    // since the coordinates are floats and keep their decimal part.
                    send(new StringBuilder().append("DOWN").append(x1 * 1f / scaleX).append("#").append(y1 * 1f / scaleY).toString());
                }catch(Exception e){

                }
                break;
            case MotionEvent.ACTION_UP:
                float x2 = event.getX();
                float y2 = event.getY();
                try {
                    send(new StringBuilder().append("UP").append(x2 * 1f / scaleX).append("#").append(y2 * 1f / scaleY).toString());
                }catch(Exception e){

                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x3 = event.getX();
                float y3 = event.getY();
                try {
                    send(new StringBuilder().append("MOVE").append(x3 * 1f / scaleX).append("#").append(y3 * 1f / scaleY).toString());
                }catch(Exception e){

                }
                break;
        }

        // Returns true for every action, including ones not forwarded, so the view consumes the
        // whole gesture.
        return true;
    }
}
