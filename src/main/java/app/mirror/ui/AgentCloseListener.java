/*
 * Clears the owning KeyEventAgent's session when its websocket closes, so KeyEventAgent.send
 * returns false instead of writing to a closed socket.
 */
package app.mirror.ui;

import com.koushikdutta.async.callback.CompletedCallback;

public class AgentCloseListener implements CompletedCallback {
    public final AgentConnectCallback owner;

    public AgentCloseListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e) {
        owner.owner.session = null;
    }
}
