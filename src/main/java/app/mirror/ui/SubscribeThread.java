/*
 * Sends SUBSCRIBE to the mirror server every two seconds until the agent is stopped; while the
 * agent has no socket, each send is skipped.
 */
package app.mirror.ui;

public class SubscribeThread extends Thread {
    public final MirrorRecvAgent agent;

    public SubscribeThread(MirrorRecvAgent agent){
        super();
        this.agent = agent;
    }

    @Override
    public void run() {
        super.run();
        while (!agent.stopped){
            try {
                agent.send("SUBSCRIBE");
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
