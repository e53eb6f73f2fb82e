/*
 * Runs on BonjourDiscovery's executor after MSG_START and sets up the mDNS search: it picks a
 * local address, creates JmDNS on it, registers a fresh listener for serviceType and schedules the
 * timeout that later stops the search.
 */
package app.discovery;

import java.net.InetAddress;

import javax.jmdns.JmDNS;

public class DiscoveryStarter implements Runnable {
    public final BonjourDiscovery owner;

    public DiscoveryStarter(BonjourDiscovery discovery) {
        this.owner = discovery;
    }

    @Override
    public void run() {
        // This is scheduled before any check, so the direct probe runs 1 s later even when no
        // local address is found or JmDNS creation fails.
        this.owner.handler.sendEmptyMessageDelayed(BonjourDiscovery.MSG_HOST_FOUND, 1000L);

        InetAddress addr = BonjourDiscovery.getLocalAddress(this.owner);
        if (addr == null) {
            return;
        }
        try {
            // If creation throws, jmDNS stays null and the check below skips registration and the
            // timeout.
            owner.jmDNS = JmDNS.create(addr, "search");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        owner.listener = owner.new ServiceEventListener(owner.callback, owner.foundHosts);
        if (owner.jmDNS != null && owner.listener != null) {
            owner.jmDNS.addServiceListener(owner.serviceType, owner.listener);
            owner.handler.sendEmptyMessageDelayed(BonjourDiscovery.MSG_TIMEOUT, BonjourDiscovery.SEARCH_TIMEOUT_MS);
        }
    }
}
