package app.mirror.ui;

import d.j.a.d.o;
import d.j.a.d.wa;

public class PaintConnectCallback implements o.h {
    public final PaintAgent owner;

    public PaintConnectCallback(PaintAgent owner){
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

        webSocket.a(new PaintErrorListener(this));

        webSocket.a(new PaintMessageListener(this));

        webSocket.a(new PaintOpenListener(this));
    }
}
