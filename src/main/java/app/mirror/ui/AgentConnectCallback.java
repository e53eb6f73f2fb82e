package app.mirror.ui;

import d.j.a.d.o;
import d.j.a.d.wa;

public class AgentConnectCallback implements o.h {
    public final KeyEventAgent owner;

    public AgentConnectCallback(KeyEventAgent owner){
        this.owner = owner;
    }

    @Override
    public void a(Exception e, wa webSocket) {
        if (e != null) {
            e.printStackTrace();
            return;
        }

        // The session is set before the listeners, so send() can use it at once.
        owner.session = webSocket;

        webSocket.a(new AgentErrorListener(this));

        webSocket.a(new AgentMessageListener(this));

        webSocket.a(new AgentOpenListener(this));
    }
}
