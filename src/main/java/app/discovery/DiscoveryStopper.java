/*
 * Queued by MSG_TIMEOUT, this unregisters the listener and closes JmDNS, then clears both fields.
 * A close error is only printed, and jmDNS is still nulled, which lets startDiscovery accept the
 * next request.
 */
package app.discovery;

import java.io.IOException;

public class DiscoveryStopper implements Runnable {
    public final BonjourDiscovery owner;

    public DiscoveryStopper(BonjourDiscovery discovery) {
        this.owner = discovery;
    }

    @Override
    public void run() {
        if (owner.jmDNS != null) {
            if (owner.listener != null) {
                owner.jmDNS.removeServiceListener(owner.serviceType, owner.listener);
                owner.listener = null;
            }
            try {
                owner.jmDNS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            owner.jmDNS = null;
        }
    }
}
