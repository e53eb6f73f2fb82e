package standin.tv;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;

/**
 * Stand-in for a TV's mDNS announcement (a host these machines lack): registers the receiver as an
 * `_eshow._tcp.local.` service under its name and port with JmDNS, bound to the given address
 * (null lets JmDNS choose one); start() returns once the service is announced.
 */
public class BonjourTv {
    public static final String TYPE = "_eshow._tcp.local.";
    public final InetAddress address;
    public final String name;
    public final int port;
    public JmDNS jmDNS;

    public BonjourTv(InetAddress address, String name, int port) {
        this.address = address;
        this.name = name;
        this.port = port;
    }

    public void start() throws IOException {
        jmDNS = JmDNS.create(address, "standin-tv");
        jmDNS.registerService(ServiceInfo.create(TYPE, name, port, "stand-in TV"));
        // A TV has announced itself long before a phone searches; JmDNS answers only after that.
        ((JmDNSImpl) jmDNS).waitForAnnounced(10000);
    }

    public void stop() throws IOException {
        jmDNS.close();
    }
}
