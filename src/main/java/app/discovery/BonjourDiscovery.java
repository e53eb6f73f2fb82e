/*
 * Discovers peers on the local network in two ways: an mDNS search through JmDNS, and a direct TCP
 * probe of an address derived from the Wi-Fi IP. startDiscovery stores the callback and posts
 * MSG_START to a handler on a dedicated HandlerThread, which resets state and queues
 * DiscoveryStarter on the executor; that task creates JmDNS, registers a ServiceEventListener and
 * schedules MSG_HOST_FOUND and MSG_TIMEOUT. The timeout reports any collected hosts and queues
 * DiscoveryStopper to tear JmDNS down. The tasks and the handler share state through the public
 * fields and static accessors, and a non-null jmDNS marks a search in progress.
 */
package app.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import app.R;
import app.config2.AppState;
import app.listener.DiscoveryCallback;
import app.model.PeerAddress;
import app.net.NetworkUtils;

public class BonjourDiscovery {
    /**
     * Message codes for DiscoveryHandler: START comes from startDiscovery, while HOST_FOUND and
     * TIMEOUT are scheduled by DiscoveryStarter.
     */
    public static final int MSG_START = 1;
    public static final int MSG_TIMEOUT = 2;
    public static final int MSG_HOST_FOUND = 3;
    /**
     * Delay from listener registration to MSG_TIMEOUT, after which results are reported and the
     * search is shut down.
     */
    public static final int SEARCH_TIMEOUT_MS = 4000;
	public Handler handler;
	public DiscoveryCallback callback;
    /**
     * Shared by the handler thread and the listener, and emptied on every MSG_START, so it only
     * ever holds entries from the current search.
     */
    public HashSet<PeerAddress> foundHosts;
    /**
     * Non-null while a search runs; startDiscovery ignores new requests while it is set, and
     * DiscoveryStopper sets it back to null.
     */
    public JmDNS jmDNS;
    public ServiceListener listener;
    /**
     * Result of the direct reachability probe; reset on MSG_START and replaced on MSG_HOST_FOUND,
     * where it becomes null if the probe fails.
     */
    public PeerAddress host;
    public String tag = "NSD";
    public String serviceType = "_eshow._tcp.local.";
    /**
     * Lazily created by getInstance on first use.
     */
    public static BonjourDiscovery instance;
    /**
     * Runs DiscoveryStarter and DiscoveryStopper so that JmDNS creation and shutdown stay off the
     * handler thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);
    public String lockName = "Locker";
    /**
     * Written by isApModeReachable before every probe and read by createHost as the new peer's
     * address.
     */
    public String hostAddress;
    /**
     * Acquired in the constructor so the device keeps receiving the multicast packets that mDNS
     * relies on while this object lives.
     */
    public WifiManager.MulticastLock multicastLock;

    /**
     * All messages are handled serially on one background looper. MediaService.getInstance() must
     * already be available, because acquiring the multicast lock goes through it.
     */
    public BonjourDiscovery() {
        HandlerThread thread = new HandlerThread("BonjourHandler");
        thread.start();
        handler = new DiscoveryHandler(thread.getLooper());
        foundHosts = new HashSet<>();
        acquireMulticastLock();
    }

    // Static accessors used by the discovery tasks and the handler.
    public static String getTag(BonjourDiscovery discovery) {
        return discovery.tag;
    }

    public static JmDNS getJmDNS(BonjourDiscovery discovery) {
        return discovery.jmDNS;
    }

    public static void stopDiscoveryAsync(BonjourDiscovery discovery) {
        discovery.postStopTask();
    }

    public static PeerAddress detectHost(BonjourDiscovery discovery) {
        return discovery.createHost();
    }

    public static Handler getHandler(BonjourDiscovery discovery) {
        return discovery.handler;
    }

    public static InetAddress getLocalAddress(BonjourDiscovery discovery) {
        return discovery.findLocalAddress();
    }

    public static ServiceListener getListener(BonjourDiscovery discovery) {
        return discovery.listener;
    }

    public static DiscoveryCallback getCallback(BonjourDiscovery discovery) {
        return discovery.callback;
    }

    public static HashSet getFoundHosts(BonjourDiscovery discovery) {
        return discovery.foundHosts;
    }

    public static String getServiceType(BonjourDiscovery discovery) {
        return discovery.serviceType;
    }

    public static PeerAddress getHost(BonjourDiscovery discovery) {
        return discovery.host;
    }

    public static void startDiscoveryAsync(BonjourDiscovery discovery) {
        discovery.postStartTask();
    }

    public static JmDNS setJmDNS(BonjourDiscovery discovery, JmDNS jmDNS) {
        discovery.jmDNS = jmDNS;
        return jmDNS;
    }

    public static ServiceListener setListener(BonjourDiscovery discovery, ServiceListener listener) {
        discovery.listener = listener;
        return listener;
    }

    public static PeerAddress setHost(BonjourDiscovery discovery, PeerAddress host) {
        discovery.host = host;
        return host;
    }

    private final class DiscoveryHandler extends Handler {

        public DiscoveryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears the previous search's results first; with no callback it stops here, so
                // no JmDNS task is queued.
                case MSG_START: {
                    foundHosts.clear();
                    host = null;
                    if (callback == null) {
                        return;
                    }
                    startDiscoveryAsync(BonjourDiscovery.this);
                    break;
                }
                // Reports the set only when it is non-empty, then queues the shutdown whether or
                // not anything was found.
                case MSG_TIMEOUT: {
                    if (foundHosts.size() > 0) {
                        callback.onDevicesFound(foundHosts);
                    }
                    stopDiscoveryAsync(BonjourDiscovery.this);
                    break;
                }
                // The TCP probe blocks the handler thread for up to its 1000 ms connect timeout; a
                // peer is reported only if the connect succeeds.
                case MSG_HOST_FOUND: {
                    host = detectHost(BonjourDiscovery.this);
                    if (host != null) {
                        callback.onDeviceAdded(host);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null when the probe fails; otherwise returns a peer at hostAddress whose name is the
     * app name plus "_RECV".
     */
    private PeerAddress createHost() {
        PeerAddress host = null;
        if (isApModeReachable()) {
            String ssid = AppState.getAppName()+"_RECV";
            host = new PeerAddress(hostAddress, ssid);
        }
        return host;
    }

    /**
     * Walks the interfaces in enumeration order and returns the first address that is not IPv6,
     * not loopback and not link-local. It returns null if there is no such address or if
     * enumeration throws, and DiscoveryStarter then skips the mDNS search.
     */
    private InetAddress findLocalAddress() {
        try {
            for (Enumeration<NetworkInterface> localit = java.net.NetworkInterface.getNetworkInterfaces(); localit.hasMoreElements(); ) {
                NetworkInterface nif = localit.nextElement(); //next network interface
                for (Enumeration<InetAddress> inetit = nif.getInetAddresses(); inetit.hasMoreElements(); ) { //inetaddresses of the interface
                    InetAddress iaddr = inetit.nextElement();
                    if (!(iaddr instanceof Inet6Address) && !iaddr.isLoopbackAddress() && !iaddr.isLinkLocalAddress()) {
                        return iaddr;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * WifiInfo packs the first octet into the low byte, so the shifts read the octets in order and
     * the last one is replaced by 1. For example, an ip of 0x6401A8C0 gives 192.168.1.1. When
     * Wi-Fi is disabled, a fixed address is returned instead.
     */
    private String getWifiIpAddress() {
        WifiManager mgr = (WifiManager) MediaService.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mgr.isWifiEnabled()) {
            return "192.168.118.1";
        }
        WifiInfo info = mgr.getConnectionInfo();
        int ip = info.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + "1";
    }

    /**
     * Writes hostAddress as a side effect, then probes AppState.PORT with a 1000 ms timeout.
     */
    private boolean isApModeReachable() {
        hostAddress = getWifiIpAddress();
        return isReachable(hostAddress, AppState.PORT, 1000);
    }

    /**
     * Returns true only if a TCP connect completes within the timeout; a refusal, a timeout or any
     * other exception gives false.
     */
    private boolean isReachable(String host, int port, int timeout) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void postStartTask() {
        executor.execute(new DiscoveryStarter(this));
    }

    private void postStopTask() {
        executor.execute(new DiscoveryStopper(this));
    }

	/**
	 * The lock is reference-counted, so each acquire needs a matching release before it is
	 * actually let go.
	 */
	private void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) MediaService.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock(MediaService.getInstance().getPackageName());
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    /**
     * Drops the reference after releasing, so a second call does nothing.
     */
    private void releaseMulticastLock() {
        if (multicastLock != null) {
            try {
                multicastLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        multicastLock = null;
    }

    public static BonjourDiscovery getInstance() {
        if (instance == null) {
            instance = new BonjourDiscovery();
        }
        return instance;
    }

    /**
     * Checks run in this order: without Wi-Fi the callback gets a status text and nothing starts,
     * and a running search makes the call a no-op. A pending START is dropped so that rapid calls
     * collapse into one, and the callback is stored before the message so the handler sees it.
     */
    public void startDiscovery(DiscoveryCallback callback) {
        if (!NetworkUtils.getInstance().isWifiConnected()) {
            callback.notifyText(MediaService.getInstance().getResources().getString(R.string.wifistatus_text_title));
            return;
        }
        if (jmDNS != null) {
            return;
        }
        if (handler.hasMessages(MSG_START)) {
            handler.removeMessages(MSG_START);
        }
        this.callback = callback;
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Created anew for each search by DiscoveryStarter, holding the callback and the host set as
     * they were at that moment.
     */
    class ServiceEventListener implements ServiceListener {

        public DiscoveryCallback callback;
        public HashSet<PeerAddress> foundHosts;

        public ServiceEventListener(DiscoveryCallback callback, HashSet<PeerAddress> foundHosts) {
            this.callback = callback;
            this.foundHosts = foundHosts;
        }

        /**
         * Builds the peer from the first advertised address and the trimmed name; an event without
         * an address changes nothing.
         */
        @Override
        public void serviceRemoved(ServiceEvent evt) {
            String ip = null;
            String name = evt.getInfo().getName();
            if (name != null) {
                name = name.trim();
            }
            if (evt.getInfo().getInetAddresses() != null && evt.getInfo().getInetAddresses().length > 0) {
                InetAddress address = evt.getInfo().getInetAddresses()[0];
                ip = address.getHostAddress();
            }
            if (ip != null) {
                PeerAddress addr = new PeerAddress(ip, name);
                // Takes the removed service out of the shared set, without locking while the
                // handler thread may read or clear it.
                foundHosts.remove(addr);
            }
        }

        /**
         * An added event carries only the type and name, so this asks JmDNS to resolve the service
         * with a 1 ms timeout, and the details arrive later through serviceResolved.
         */
        @Override
        public void serviceAdded(ServiceEvent evt) {
            if (jmDNS != null) {
                jmDNS.requestServiceInfo(evt.getType(), evt.getName(), 1L);
            }
        }

        /**
         * Reports each resolved service at once, both as a one-element set and as a single device,
         * and only when both an address and a name are present. It does not add to the shared
         * foundHosts.
         */
        @Override
        public void serviceResolved(ServiceEvent evt) {
            String ip = null;
            String name = evt.getInfo().getName();
            if (name != null) {
                name = name.trim();
            }
            if (evt.getInfo().getInetAddresses() != null && evt.getInfo().getInetAddresses().length > 0) {
                InetAddress address = evt.getInfo().getInetAddresses()[0];
                ip = address.getHostAddress();
            }
            if (ip != null && name != null) {
                PeerAddress addr = new PeerAddress(ip, name);
                HashSet<PeerAddress> serviceResolved = new HashSet<>();
                serviceResolved.add(addr);
                callback.onDevicesFound(serviceResolved);
                callback.onDeviceAdded(addr);
            }
        }
    }
}
