package app.mirror.ui;

import d.j.a.X;
import d.j.a.Z;
import d.j.a.a.d_2;

public class AgentOpenListener implements d_2 {
    public final AgentConnectCallback owner;

    public AgentOpenListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(Z webSocket, X request) {
        request.r();
    }
}
