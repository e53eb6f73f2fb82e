package app.mirror.ui;

import d.j.a.d.wa;

public class PaintMessageListener implements wa.c_2 {
    public final PaintConnectCallback owner;

    public PaintMessageListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(String message) {

    }
}
