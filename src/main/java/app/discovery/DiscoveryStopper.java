package app.discovery;

/**
 * Runs on the discovery executor, so it is queued behind any pending start task.
 */
public class DiscoveryStopper implements Runnable {
    public final BonjourDiscovery owner;

    public DiscoveryStopper(BonjourDiscovery discovery) {
        this.owner = discovery;
    }

    @Override
    public void run() {
        if (owner.jmDNS != null) {
            if (owner.listener != null) {
                // Listener is removed before the instance is torn down, and both fields are nulled
                // so a later start sees a clean state.
                owner.jmDNS.a(owner.serviceType, owner.listener);
                owner.listener = null;
            }
            owner.jmDNS.v();
            owner.jmDNS = null;
        }
    }
}
