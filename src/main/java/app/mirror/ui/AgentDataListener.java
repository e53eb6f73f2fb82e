/*
 * Binary-frame handler for the key-event websocket that discards every incoming buffer, calling
 * recycle() so the ByteBufferList's storage is released rather than kept.
 */
package app.mirror.ui;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

public class AgentDataListener implements DataCallback {
    public final AgentConnectCallback owner;

    public AgentDataListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onDataAvailable(DataEmitter webSocket, ByteBufferList request) {
        request.recycle();
    }
}
