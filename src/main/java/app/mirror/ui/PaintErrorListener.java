package app.mirror.ui;

import com.koushikdutta.async.callback.CompletedCallback;

public class PaintErrorListener implements CompletedCallback {
    public final PaintConnectCallback owner;

    public PaintErrorListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e) {
        owner.owner.session = null;
    }
}
