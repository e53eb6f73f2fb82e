/*
 * Binary-frame handler for the paint websocket that discards every incoming buffer, calling
 * recycle() so the ByteBufferList's storage is released rather than kept.
 */
package app.mirror.ui;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

public class PaintDataListener implements DataCallback {
    public final PaintConnectCallback owner;

    public PaintDataListener(PaintConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onDataAvailable(DataEmitter webSocket, ByteBufferList request) {
        request.recycle();
    }
}
