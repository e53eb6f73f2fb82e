package app.mirror.ui;

import d.j.a.X;
import d.j.a.Z;
import d.j.a.a.d_2;

public class PaintOpenListener implements d_2 {
    public final PaintConnectCallback owner;

    public PaintOpenListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(Z webSocket, X request) {
        request.r();
    }
}
