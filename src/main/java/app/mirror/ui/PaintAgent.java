package app.mirror.ui;

import d.j.a.d.o;
import d.j.a.d.wa;

public class PaintAgent {
    public String tag = "PaintAgent";
    public String host;
    public int port;
    public wa session;
    public o.h callback;

    public PaintAgent(String host, int port){
        callback = new PaintConnectCallback(this);
        this.host = host;
        this.port = port;
    }

    /**
     * Connects asynchronously; send() returns false until the callback stores the session.
     */
    public void start(){
        o.a().a(new StringBuilder().append("ws://").append(host).append(":").append(port).toString(), null, callback);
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

        session.a(message);
        return true;
    }


}
