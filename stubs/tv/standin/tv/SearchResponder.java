package standin.tv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a TV's multicast search answer (a host these machines lack): joins 224.0.1.2 on
 * UDP 50000 and answers each SearchDevice JSON with a SearchDeviceAck naming its wired address and
 * Wi-Fi SSID, sent to the group and port, where the searching sender listens.
 */
public class SearchResponder {
    public static final int PORT = 50000;
    public final String wiredIp;
    public final String ssid;
    public MulticastSocket socket;
    public InetAddress group;

    public SearchResponder(String wiredIp, String ssid) {
        this.wiredIp = wiredIp;
        this.ssid = ssid;
    }

    public void start() throws IOException {
        group = InetAddress.getByName("224.0.1.2");
        socket = new MulticastSocket(PORT);
        socket.joinGroup(group);
        new Thread(this::answerLoop, "receiver-search").start();
    }

    public void stop() {
        socket.close();
    }

    private void answerLoop() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!"SearchDevice".equals(new JSONObject(text).optString("MsgName"))) {
                    continue;
                }
                JSONObject ack = new JSONObject();
                ack.put("MsgName", "SearchDeviceAck");
                ack.put("Wired_IpAddr", wiredIp);
                ack.put("Wifi_SSID", ssid);
                byte[] reply = ack.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, group, PORT));
            } catch (IOException | JSONException e) {
                // socket closed, or not a search request
            }
        }
    }
}
