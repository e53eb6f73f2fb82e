/*
 * Re-opens the PIN dialog for the same host after a start-mirror reply rejected the PIN.
 */
package app.mirror.ui;

public class MirrorRetryTask implements Runnable {
    public final TvMirrorClient.MirrorStartThread owner;

    public MirrorRetryTask(TvMirrorClient.MirrorStartThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TvMirrorClient.promptPin(this.owner.outer, this.owner.host);
    }
}
