package standin.tv;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in (not part of the app) for the TV's Bluetooth speaker part on UDP 28903: answers
 * query-a2dp-sink-cmd with its name, MAC and isServiceOn, and records each connect-a2dp-sink-cmd.
 */
public class A2dpSinkTv {
    public int port = 28903;
    public String name;
    public String mac;
    public boolean serviceOn = true;
    /** dev_mac of every connect-a2dp-sink-cmd received. */
    public final List<String> connectRequests = new CopyOnWriteArrayList<>();
    public DatagramSocket socket;

    public A2dpSinkTv(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public void start() throws Exception {
        socket = new DatagramSocket(port);
        new Thread(this::serve, "a2dp-sink-tv").start();
    }

    public void stop() {
        socket.close();
    }

    void serve() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                JSONObject in = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                JSONObject out = new JSONObject();
                String cmd = in.optString("cmd");
                if ("query-a2dp-sink-cmd".equals(cmd)) {
                    out.put("cmd", "query-a2dp-sink-ack").put("dev_name", name).put("dev_mac", mac)
                            .put("isServiceOn", serviceOn);
                } else if ("connect-a2dp-sink-cmd".equals(cmd)) {
                    connectRequests.add(in.optString("dev_mac"));
                    out.put("cmd", "connect-a2dp-sink-ack");
                } else {
                    continue;
                }
                byte[] b = out.toString().getBytes("UTF-8");
                socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
