/*
 * Clears the owning PaintAgent's session when its websocket closes, so PaintAgent.send returns
 * false instead of writing to a closed socket.
 */
package app.mirror.ui;

import com.koushikdutta.async.callback.CompletedCallback;

public class PaintCloseListener implements CompletedCallback {
    public final PaintConnectCallback owner;

    public PaintCloseListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e) {
        owner.owner.session = null;
    }
}
