package app.mirror.ui;

import d.j.a.a.a_2;

public class AgentErrorListener implements a_2 {
    public final AgentConnectCallback owner;

    public AgentErrorListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(Exception e) {
        owner.owner.session = null;
    }
}
