package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a TV's cast receiver (a host these machines lack). It accepts the sender's control
 * link on its TCP port, answers the 0x99 handshake with a 0x99 frame naming its UDP video port and
 * whether FEC is on, reads the 0x30 host-info frame that goes with command 0x13 (width, height,
 * device name, PIN; a wrong PIN, where one is required, is asked for again), records each command
 * byte, and counts what arrives on the video port: RTP packets (FU-A fragments joined back into
 * NAL units) or FEC data units (joined back into access units, of which it keeps the NAL types).
 * send() writes a command frame of the kind the sender parses.
 */
public class CastReceiver {
    public final int port;
    public boolean fec;
    /** When set, host info carrying another PIN gets 0x55 (enter the code) and 0x14 (cancel). */
    public String requiredPin;
    public ServerSocket server;
    public Socket link;
    public DatagramSocket video;
    public volatile boolean handshake;
    public volatile int width, height;
    public volatile String deviceName, pin;
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<byte[]> nalUnits = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<List<Integer>> accessUnits = Collections.synchronizedList(new ArrayList<List<Integer>>());
    public volatile int rtpPackets, fecUnits;

    public CastReceiver(int port, boolean fec) {
        this.port = port;
        this.fec = fec;
    }

    public void start() throws IOException {
        server = new ServerSocket(port);
        video = new DatagramSocket(0);
        new Thread(this::acceptLoop, "receiver-control").start();
        new Thread(this::videoLoop, "receiver-video").start();
    }

    public void stop() {
        try {
            server.close();
            video.close();
            if (link != null) {
                link.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Writes a 21-byte command frame: length 0x11, the command byte, 16 bytes of arguments. */
    public synchronized void send(int cmd, byte... args) throws IOException {
        byte[] frame = new byte[21];
        frame[3] = 0x11;
        frame[4] = (byte) cmd;
        System.arraycopy(args, 0, frame, 5, Math.min(args.length, 16));
        link.getOutputStream().write(frame);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                link = s;
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] frame = new byte[4 + in.readInt()];
                    in.readFully(frame, 4, frame.length - 4);
                    handle(frame, s.getOutputStream());
                }
            } catch (IOException ignored) {
                // link closed: wait for the next one
            }
        }
    }

    private void handle(byte[] frame, OutputStream out) throws IOException {
        int cmd = frame[4] & 0xFF;
        if (cmd == 0x99 && frame.length == 60) {
            handshake = true;
            byte[] reply = new byte[21];
            reply[3] = 0x11;
            reply[4] = (byte) 0x99;
            int p = video.getLocalPort();
            reply[8] = (byte) (p >> 24);
            reply[9] = (byte) (p >> 16);
            reply[10] = (byte) (p >> 8);
            reply[11] = (byte) p;
            reply[15] = 2;
            reply[16] = (byte) (fec ? 0xFE : 0);
            synchronized (this) {
                out.write(reply);
            }
        } else if (cmd == 0x30 && frame.length == 77) {
            width = le(frame, 5);
            height = le(frame, 9);
            deviceName = text(frame, 17, 47);
            pin = text(frame, 47, 77);
            if (requiredPin != null && !requiredPin.equals(pin)) {
                send(0x55);
                send(0x14);
            }
        } else {
            commands.add(cmd);
        }
    }

    private void videoLoop() {
        byte[] buf = new byte[2048];
        byte[] nal = null;
        int nalLength = 0;
        ByteArrayOutputStream unit = null;
        while (!video.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                video.receive(packet);
            } catch (IOException e) {
                return;
            }
            int n = packet.getLength();
            if (buf[0] == 'F' && buf[1] == 'U' && n >= 18) {
                fecUnits++;
                int index = (buf[6] & 0xFF) << 8 | buf[7] & 0xFF;
                unit = index == 0 ? new ByteArrayOutputStream() : unit;
                if (unit != null) {
                    unit.write(buf, 18, Math.min((buf[16] & 0xFF) << 8 | buf[17] & 0xFF, n - 18));
                }
                if (index == ((buf[8] & 0xFF) << 8 | buf[9] & 0xFF) - 1) {
                    if (unit != null) {
                        accessUnits.add(nalTypes(unit.toByteArray()));
                    }
                    unit = null;
                }
                continue;
            }
            if ((buf[0] & 0xC0) != 0x80 || n <= 12) {
                continue;
            }
            rtpPackets++;
            if ((buf[12] & 0x1F) != 28) {
                byte[] single = new byte[n - 12];
                System.arraycopy(buf, 12, single, 0, single.length);
                nalUnits.add(single);
                continue;
            }
            if ((buf[13] & 0x80) != 0) {
                nal = new byte[1 << 22];
                nal[0] = (byte) ((buf[12] & 0xE0) | (buf[13] & 0x1F));
                nalLength = 1;
            }
            if (nal == null) {
                continue;
            }
            System.arraycopy(buf, 14, nal, nalLength, n - 14);
            nalLength += n - 14;
            if ((buf[13] & 0x40) != 0) {
                byte[] whole = new byte[nalLength];
                System.arraycopy(nal, 0, whole, 0, nalLength);
                nalUnits.add(whole);
                nal = null;
            }
        }
    }

    /** The type of each NAL unit of an Annex-B access unit, in order. */
    static List<Integer> nalTypes(byte[] unit) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i + 3 < unit.length; i++) {
            if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1) {
                types.add(unit[i + 3] & 0x1F);
                i += 3;
            }
        }
        return types;
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static String text(byte[] b, int from, int to) {
        int end = from;
        while (end < to && b[end] != 0) {
            end++;
        }
        return new String(b, from, end - from, StandardCharsets.UTF_8);
    }
}
