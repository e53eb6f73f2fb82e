package app.mirror.ui;

//  heartbeat check loop class
public class HeartBeatChecker extends Thread {
    public final HeartBeatAgent agent;

    public HeartBeatChecker(HeartBeatAgent agent){
        super();
        this.agent = agent;
    }

    @Override
    public void run() {
        super.run();

        // set lastBeat's init time
        agent.lastBeatTime = System.currentTimeMillis();

        while( !agent.stopped ){
            try {
                //wait for 1 second before each detection
                Thread.sleep(1000);

                // check whether the heartbeat timed out
                long now = System.currentTimeMillis();
                // Timeout once more than 8000 ms have passed since the last beat; the listener is
                // called again every second while the timeout lasts.
                if( now - agent.lastBeatTime > 8 * 1000){
                    // notify
                    if(agent.timeoutListener != null)
                        agent.timeoutListener.onTimeout();
                }

                // A heartbeat is sent each second whether or not a timeout occurred.
                agent.sendHeartbeat();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
