package standin.tv;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Stand-in (not part of the app) for the TV's mirror server, on five ports from port (28886):
 * port answers query-mirrorsrv-cmd (broadcast or unicast) with its name and whether it wants a PIN,
 * and start-mirror-cmd with 200 and a session id, 404 on a wrong PIN, 503 past maxSessions;
 * port+1 and port+2 are the paint and key websockets, recording each message; port+3 streams, after
 * SUBSCRIBE and until BYE, a JPEG drawn from a frame counter every 100 ms, cut into units of the
 * FEC stand-in's layout (stubs/native/fpacker.c); port+4 answers heart_beat while beating is set and
 * records stop-mirror-cmd.
 */
public class MirrorServerTv {
    public static final int UNIT_PAYLOAD = 988;
    public static final int FRAME_WIDTH = 320, FRAME_HEIGHT = 180;

    public int port = 28886;
    public String name;
    /** The PIN the phone must send; null asks for none. */
    public String pin;
    public int maxSessions = 1;
    public volatile boolean beating = true;
    public volatile int framesSent;
    public final List<String> sessions = new CopyOnWriteArrayList<>();
    public final List<String> stoppedSessions = new CopyOnWriteArrayList<>();
    public final List<String> keyMessages = new CopyOnWriteArrayList<>();
    public final List<String> paintMessages = new CopyOnWriteArrayList<>();
    volatile SocketAddress subscriber;
    DatagramSocket control, frames, heartbeat;
    Recorder keys, paint;

    public MirrorServerTv(String name, String pin) {
        this.name = name;
        this.pin = pin;
    }

    public void start() throws Exception {
        control = new DatagramSocket(port);
        paint = new Recorder(port + 1, paintMessages);
        keys = new Recorder(port + 2, keyMessages);
        frames = new DatagramSocket(port + 3);
        heartbeat = new DatagramSocket(port + 4);
        paint.start();
        keys.start();
        new Thread(this::serveControl, "tv-mirror-control").start();
        new Thread(this::serveFrames, "tv-mirror-frames").start();
        new Thread(this::stream, "tv-mirror-stream").start();
        new Thread(this::serveHeartbeat, "tv-mirror-heartbeat").start();
    }

    public void stop() throws Exception {
        control.close();
        frames.close();
        heartbeat.close();
        keys.stop(1000);
        paint.stop(1000);
    }

    void serveControl() {
        while (!control.isClosed()) {
            try {
                DatagramPacket p = receive(control);
                JSONObject in = new JSONObject(text(p));
                JSONObject out = new JSONObject();
                if ("query-mirrorsrv-cmd".equals(in.optString("cmd"))) {
                    out.put("cmd", "query-mirrorsrv-ack").put("srv-name", name).put("require_pincode", pin != null);
                } else if ("start-mirror-cmd".equals(in.optString("cmd"))) {
                    out.put("cmd", "start-mirror-ack");
                    if (pin != null && !pin.equals(in.optString("pincode"))) {
                        out.put("result-code", "404");
                    } else if (sessions.size() >= maxSessions) {
                        out.put("result-code", "503");
                    } else {
                        String id = "S" + (sessions.size() + stoppedSessions.size() + 1);
                        sessions.add(id);
                        out.put("result-code", "200").put("ssession-id", id);
                    }
                } else {
                    continue;
                }
                send(control, out.toString().getBytes(StandardCharsets.UTF_8), p.getSocketAddress());
            } catch (Exception e) {
                report(control, e);
            }
        }
    }

    void serveHeartbeat() {
        while (!heartbeat.isClosed()) {
            try {
                DatagramPacket p = receive(heartbeat);
                JSONObject in = new JSONObject(text(p));
                String session = in.optString("ssession-id");
                if ("heart_beat".equals(in.optString("cmd")) && beating && sessions.contains(session)) {
                    send(heartbeat, new JSONObject().put("cmd", "heart_beat").toString().getBytes(StandardCharsets.UTF_8),
                            p.getSocketAddress());
                } else if ("stop-mirror-cmd".equals(in.optString("cmd")) && sessions.remove(session)) {
                    stoppedSessions.add(session);
                }
            } catch (Exception e) {
                report(heartbeat, e);
            }
        }
    }

    void serveFrames() {
        while (!frames.isClosed()) {
            try {
                DatagramPacket p = receive(frames);
                String msg = text(p);
                if ("SUBSCRIBE".equals(msg)) {
                    subscriber = p.getSocketAddress();
                } else if ("BYE".equals(msg)) {
                    subscriber = null;
                }
            } catch (Exception e) {
                report(frames, e);
            }
        }
    }

    /** Every 100 ms a frame to the subscriber: a JPEG whose colour and bar follow the counter. */
    void stream() {
        for (int seq = 1; !frames.isClosed(); seq++) {
            try {
                Thread.sleep(100);
                SocketAddress to = subscriber;
                if (to == null) {
                    continue;
                }
                BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(seq / 50f, 0.8f, 0.9f));
                g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                g.setColor(Color.WHITE);
                g.fillRect(0, FRAME_HEIGHT / 2 - 10, seq % FRAME_WIDTH, 20);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                sendFrame(seq, jpeg.toByteArray(), to);
                framesSent++;
            } catch (Exception e) {
                report(frames, e);
            }
        }
    }

    /** Units: 'F' 'U', sequence, index, count, frame size, key flag, reserved, length, payload. */
    void sendFrame(int seq, byte[] frame, SocketAddress to) throws Exception {
        int count = (frame.length + UNIT_PAYLOAD - 1) / UNIT_PAYLOAD;
        for (int i = 0; i < count; i++) {
            int len = Math.min(UNIT_PAYLOAD, frame.length - i * UNIT_PAYLOAD);
            ByteBuffer unit = ByteBuffer.allocate(18 + len);
            unit.put((byte) 'F').put((byte) 'U').putInt(seq).putShort((short) i).putShort((short) count)
                    .putInt(frame.length).put((byte) 1).put((byte) 0).putShort((short) len)
                    .put(frame, i * UNIT_PAYLOAD, len);
            send(frames, unit.array(), to);
        }
    }

    static DatagramPacket receive(DatagramSocket socket) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        socket.receive(p);
        return p;
    }

    static void send(DatagramSocket socket, byte[] b, SocketAddress to) throws Exception {
        socket.send(new DatagramPacket(b, b.length, to));
    }

    static String text(DatagramPacket p) {
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    static void report(DatagramSocket socket, Exception e) {
        if (!socket.isClosed()) {
            e.printStackTrace();
        }
    }

    /** A websocket server that keeps each text message it receives. */
    static class Recorder extends WebSocketServer {
        final List<String> messages;

        Recorder(int port, List<String> messages) {
            super(new InetSocketAddress(port));
            this.messages = messages;
            setReuseAddr(true);
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        public void onMessage(WebSocket conn, String message) {
            messages.add(message);
        }

        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
        }

        public void onStart() {
        }
    }
}
