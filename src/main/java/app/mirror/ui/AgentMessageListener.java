package app.mirror.ui;

import d.j.a.d.wa;

public class AgentMessageListener implements wa.c_2 {
    public final AgentConnectCallback owner;

    public AgentMessageListener(AgentConnectCallback owner){
        this.owner = owner;
    }

    @Override
    public void a(String message) {

    }
}
