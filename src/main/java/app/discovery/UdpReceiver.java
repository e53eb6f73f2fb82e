package app.discovery;

import java.net.DatagramPacket;

import org.json.JSONObject;

import app.listener.ListenerRegistry;
import app.model.PeerAddress;

/**
 * Loops forever on the shared socket; any exception, including a bad JSON packet, ends the loop
 * and stops receiving.
 */
public class UdpReceiver implements Runnable {

    public final MulticastClient client;
    public final ListenerRegistry callback;

    public UdpReceiver(MulticastClient multicastClient, ListenerRegistry registry) {
        this.client = multicastClient;
        this.callback = registry;
    }

    @Override
    public void run() {
        try {
            // The buffer is reused; getData returns the whole array, so bytes left from a longer
            // earlier packet can trail a shorter one.
            byte[] buff = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buff, buff.length);
                client.socket.receive(packet);
                String msg = new String(packet.getData()).trim();
                JSONObject object = new JSONObject(msg);
                String msgname = object.optString("MsgName");
                String wifinSsid = object.optString("Wifi_SSID");
                String wiredIpAddr = object.optString("Wired_IpAddr");
                // Only acknowledgements are reported; the wired address and SSID fields default to
                // empty strings when absent.
                if (msgname.equals("SearchDeviceAck")) {
                    PeerAddress addr = new PeerAddress(wiredIpAddr, wifinSsid);
                    String message = "multi devices........." + addr.name;
                    callback.addListener(addr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
