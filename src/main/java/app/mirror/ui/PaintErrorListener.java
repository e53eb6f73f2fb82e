package app.mirror.ui;

import d.j.a.a.a_2;

public class PaintErrorListener implements a_2 {
    public final PaintConnectCallback owner;

    public PaintErrorListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(Exception e) {
        owner.owner.session = null;
    }
}
