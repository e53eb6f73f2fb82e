package app.discovery;

import java.net.DatagramPacket;

import org.json.JSONObject;

import app.listener.DiscoveryCallback;
import app.model.PeerAddress;

/**
 * Loops forever on the shared socket; a bad JSON packet or a receive error is skipped, and only a
 * closed or missing socket ends the loop.
 */
public class UdpReceiver implements Runnable {

    public final MulticastClient client;
    public final DiscoveryCallback callback;

    public UdpReceiver(MulticastClient multicastClient, DiscoveryCallback discoveryCallback) {
        this.client = multicastClient;
        this.callback = discoveryCallback;
    }

    @Override
    public void run() {
        // The buffer is reused; only the received length of it is read as the packet's text.
        byte[] buff = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buff, buff.length);
                client.socket.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength()).trim();
                JSONObject object = new JSONObject(msg);
                String msgname = object.optString("MsgName");
                String wifiSsid = object.optString("Wifi_SSID");
                String wiredIpAddr = object.optString("Wired_IpAddr");
                // Only acknowledgements are reported; the wired address and SSID fields default to
                // empty strings when absent.
                if (msgname.equals("SearchDeviceAck")) {
                    PeerAddress addr = new PeerAddress(wiredIpAddr, wifiSsid);
                    callback.onDeviceAdded(addr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (client.socket == null || client.socket.isClosed()) {
                    return;
                }
            }
        }
    }
}
