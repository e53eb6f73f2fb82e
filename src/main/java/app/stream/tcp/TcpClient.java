/*
 * Keeps one TCP control link to a remote peer and exchanges small length-prefixed command frames
 * over it. connect stores the address, sets running and starts a ConnectionLoop worker, which
 * calls openConnection to do a non-blocking connect and write the handshake. Callers queue a
 * single command byte through sendCommand or sendHeartbeat, and the worker encodes it with
 * buildCommand and sends it. Incoming bytes go to parseCommands, which cuts frames and turns each
 * into a RecordController message. Caller threads and the worker share the public fields and
 * coordinate through this object's monitor and selector wakeups; close resets the per-connection
 * state, and stop ends the worker.
 */
package app.stream.tcp;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.config2.AppState;
import app.discovery.RecordController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class TcpClient {
    /**
     * Set by connect and cleared by stop; the worker loop runs only while it is true.
     */
    public boolean running;
    /**
     * Set when the peer's 0x99 frame is parsed; until then the worker holds any queued command.
     */
    public boolean ready;
    /**
     * Becomes true once the handshake has been written on a new connection; close and stop clear
     * it.
     */
    public boolean connected;

    public Thread worker;

    public int port;
    public long timeout;
    /**
     * 256-byte buffer that holds the handshake or the encoded command being sent, and also
     * receives reads in the worker.
     */
    public ByteBuffer sendBuffer;
    /**
     * Kept in write mode: its position is the count of buffered bytes still waiting to form a
     * whole frame.
     */
    public ByteBuffer recvBuffer;
    public InetSocketAddress remoteAddress;


    public TcpClient() {
        timeout = 10000;
        port = 0;
        running = false;
        ready = false;
        connected = false;
        worker = null;
        selector = null;
        channel = null;
        pendingCmd = 0x00;
        prevCmd = 0x00;
        sendBuffer = ByteBuffer.allocate(256);
        recvBuffer = ByteBuffer.allocate(256);
        recvBuffer.clear();
    }

    public int width;
    public int height;

    /**
     * One-slot queue where zero means empty; a newer command overwrites an unsent one.
     */
    public byte pendingCmd;
    /**
     * The command last handed to the socket, used to tell what a 0x77 reply answers; it is reset
     * after every parsed frame.
     */
    public byte prevCmd;

    public Selector selector;
    public SocketChannel channel;

    /**
     * Created on the first getInstance call.
     */
    public static TcpClient instance = null;

    public static boolean isRunning(TcpClient client) {
        return client.running;
    }

    public static SocketChannel getChannel(TcpClient client) {
        return client.channel;
    }

    public static boolean isConnected(TcpClient client) {
        return client.connected;
    }

    /**
     * The worker ignores this result and checks the channel instead, since the channel is only set
     * on success.
     */
    public static boolean tryOpen(TcpClient client) {
        return client.openConnection();
    }

    public static byte getPendingCmd(TcpClient client) {
        return client.pendingCmd;
    }

    public static boolean getReady(TcpClient client) {
        return client.ready;
    }

    public static ByteBuffer getSendBuffer(TcpClient client) {
        return client.sendBuffer;
    }

    public static byte getPrevCmd(TcpClient client) {
        return client.prevCmd;
    }

    public static boolean closeChannel(TcpClient client) {
        client.close();
        return true;
    }

    public static int getPort(TcpClient client) {
        return client.port;
    }

    public static Selector getSelector(TcpClient client) {
        return client.selector;
    }

    public static void feed(TcpClient client, ByteBuffer recvData) {
        client.parseCommands(recvData);
    }

    public static byte setPrevCmd(TcpClient client, byte cmd) {
        client.prevCmd = cmd;
        return cmd;
    }

    public static byte setPendingCmd(TcpClient client, byte cmd) {
        client.pendingCmd = cmd;
        return cmd;
    }

    public static TcpClient getInstance() {
        if (instance == null) {
            instance = new TcpClient();
        }
        return instance;
    }

    /**
     * Message 0 is posted only when a channel was open, so repeated closes post it once. Nulling
     * the channel before the selector closes makes the worker see the link as gone. The selectNow
     * call flushes the cancelled key before the selector is closed.
     */
    private boolean close() {
        if (channel != null) {
            RecordController.getInstance().postMessage(0, null);
            try {
                if (channel != null) {
                    channel.socket().shutdownInput();
                    channel.close();
                }
            } catch (Exception e) {
            }
            channel = null;
            try {
                if (selector != null) {
                    selector.selectNow();
                    selector.close();
                }
            } catch (Exception ex) {
            }
            selector = null;
        }
        // These resets run even without a channel, so no queued command, ready flag or partial
        // frame carries over to the next connection.
        pendingCmd = 0x0;
        prevCmd = 0x0;
        connected = false;
        ready = false;
        sendBuffer.clear();
        recvBuffer.clear();
        return true;
    }

    /**
     * Reads the Bluetooth adapter name and cuts it to at most 20 characters, then trims one
     * character at a time until its default-charset bytes number 20 or fewer. For example, 10
     * ASCII and 10 three-byte characters make 40 bytes; trimming to 13 characters gives 10 + 9 =
     * 19 bytes. The trim stops at five characters.
     */
    private String getDeviceName() {
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String s = myDevice.getName();

        if (s == null) {
            s = "";
            return s;
        }
        int off = 20;
        if (s.length() < off) {
            off = s.length();
        }
        // shorten the name until its encoded form fits into 20 bytes
        for (int end = off; end > 4; --end) {
            s = s.substring(0, end);
            if (s.getBytes().length <= 20) {
                break;
            }
        }
        return s;
    }

    /**
     * Resets port to zero and reuses an existing selector, so read interest registered here is
     * what the worker's later selects see.
     */
    private boolean openConnection() {
        SocketChannel sc = null;
        boolean m_connected = false;
        int count = 0;
        port = 0;
        try {
            if (selector == null) {
                selector = Selector.open();
            }
        } catch (IOException e) {
            return false;
        }
        try {
            sc = SocketChannel.open();
            sc.configureBlocking(false);
            sc.socket().setReuseAddress(true);
            sc.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
            sc.connect(remoteAddress);
            count = 0;
            // Up to 300 rounds of a 40 ms select bound the wait at about 12 s, and clearing
            // running through stop ends it sooner.
            while (running && !m_connected && sc.isOpen()) {
                if (count >= 300) {
                    break;
                }
                count++;
                if (selector.select(40) > 0) {
                    Set<SelectionKey> selKeys = selector.selectedKeys();
                    Iterator<SelectionKey> iterator = selKeys.iterator();
                    while (iterator.hasNext()) {
                        SelectionKey selKey = iterator.next();
                        if (!selKey.isValid() || !selKey.isConnectable()) {
                            continue;
                        }
                        SocketChannel tcpChannel = (SocketChannel) selKey.channel();
                        // When finishConnect returns false, the connect is still in progress, so
                        // the key scan stops and the next select round tries again.
                        if (tcpChannel.isConnectionPending() && !tcpChannel.finishConnect()) {
                            break;
                        }
                        // The handshake goes out right after the connect completes; if that write
                        // fails, the channel is closed and m_connected stays false, so the cleanup
                        // below runs.
                        buildHandshake(sendBuffer);
                        try {
                            tcpChannel.write(sendBuffer);
                        } catch (Exception ex) {
                            tcpChannel.close();
                            tcpChannel = null;
                        }
                        if (tcpChannel != null) {
                            tcpChannel.configureBlocking(false);
                            connected = true;
                            m_connected = true;
                            // The channel is published only after the handshake write, so a
                            // non-null channel tells the worker that a connection is established.
                            channel = sc;
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }

        // A failed attempt closes the socket and the selector, so the next attempt starts with a
        // new selector. Message 0 is posted only while still running, so a stop during connecting
        // does not post it.
        if (!m_connected) {
            try {
                if (sc != null && sc.isOpen()) {
                    sc.close();
                }
                selector.selectNow();
                selector.close();
                selector = null;
            } catch (Exception e1) {
            }
            if (running) {
                RecordController.getInstance().postMessage(0, null);
            }
        }
        return m_connected;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Gives a pending command up to 8 × 20 ms = 160 ms to be sent, then clears the flags and wakes
     * the worker from both its monitor wait and its select, so the next check of running ends the
     * loop. After the worker is joined, the selector is closed.
     */
    public void stop() {
        if (!running) {
            return;
        }
        // A command queued just before, such as the stop status, is given the time sendCommand
        // gives one to go out before the link closes.
        for (int i = 0; i < 8 && pendingCmd != 0 && channel != null; i++) {
            synchronized (this) {
                this.notify();
            }
            if (selector != null) {
                selector.wakeup();
            }
            try {
                Thread.sleep(20);
            } catch (Exception ex) {
            }
        }

        pendingCmd = 0;
        // running is cleared before notify so the woken worker sees it and returns.
        running = false;
        ready = false;
        connected = false;

        synchronized (this) {
            this.notify();
        }

        try {
            if (selector != null) {
                selector.wakeup();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {

        }
        channel = null;

        try {
            if (worker != null) {
                // Blocks until the worker's run method returns, so the selector below is closed
                // only after the worker has stopped selecting on it.
                worker.join();
            }
            worker = null;
        } catch (InterruptedException e) {
        }

        worker = null;
        channel = null;

        if (selector != null) {
            try {
                selector.selectNow();
                selector.close();
            } catch (IOException ignored) {

            }
            selector = null;
        }
    }

    /**
     * Only one worker runs at a time; stop sets worker back to null so a later start creates a new
     * one.
     */
    public void start() {
        if (worker == null) {
            worker = new Thread(new ConnectionLoop(this));
            worker.start();
        }
    }

    public String host;

    public boolean connect(String strIp, int nport) {

        String m_ip;
        if (strIp.contains("_")) {
            m_ip = strIp.substring(0, strIp.indexOf("_"));
        } else {
            m_ip = strIp;
        }

        if (worker != null && host != null && m_ip.equalsIgnoreCase(this.host) && nport == this.port) {
            synchronized (this) {
                this.notify();
            }
        } else {
            if (worker == null) {
                // An InetSocketAddress built from a host string attempts name resolution right
                // away.
                remoteAddress = new InetSocketAddress(m_ip, nport);
                host = m_ip;
            } else {
                stop();
                remoteAddress = new InetSocketAddress(m_ip, nport);
                host = m_ip;
            }
        }

        pendingCmd = 0x00;
        // running must be true before start so the new worker does not exit on its first check.
        running = true;
        start();

        synchronized (this) {
            this.notify();
        }
        return true;
    }

    /**
     * Copies as many bytes as fit into recvBuffer, then handles every complete frame. The first
     * four bytes are a big-endian length that leaves themselves out: 00 00 00 11 gives a 21-byte
     * frame. A frame longer than the 256-byte buffer closes the link. Because every accepted frame
     * fits, a full buffer always holds one whole frame, so each recursion frees space.
     */
    private void parseCommands(ByteBuffer recvData) {
        while (recvData.hasRemaining() && recvBuffer.hasRemaining()) {
            recvBuffer.put(recvData.get());
        }
        // A frame must hold the prefix plus the command byte at index 4 before it can be examined.
        while (recvBuffer.position() > 4) {
            int count = recvBuffer.position();
            // frame length is a 4-byte big-endian prefix that excludes itself
            long frameLength = ((recvBuffer.get(0) & 0xFFL) << 24 | (recvBuffer.get(1) & 0xFFL) << 16 | (recvBuffer.get(2) & 0xFFL) << 8 | (recvBuffer.get(3) & 0xFFL)) + 4;
            if (frameLength > recvBuffer.capacity()) {
                close();
                return;
            }
            int nleft = (int) frameLength;
            // Only part of a frame has arrived, so handling waits for more bytes.
            if (nleft > count) {
                break;
            }

            int nCmd = recvBuffer.get(4) & 0xff;
            if (nCmd == 0x19) {

                RecordController.getInstance().postDelayedWithArg(25, 25, 500);
            } else if (nCmd == 0x99) {
                // Setting ready here releases the worker to send queued commands.
                ready = true;
                RecordController.getInstance().postDelayed(102, 20);
                // This local port comes from bytes 8–11 of the frame and the FEC level from bytes
                // 12–15. Byte 16 counts only when more than 16 bytes are buffered, and redundancy
                // is reported only when AppState.ENABLED is set.
                int port = (recvBuffer.get(8) & 0xFF) << 24 | (recvBuffer.get(9) & 0xFF) << 16 | (recvBuffer.get(10) & 0xFF) << 8 | (recvBuffer.get(11) & 0xFF);
                boolean fec_flag = false;
                if (count > 16) {
                    if ((recvBuffer.get(16) & 0xFF) == 0xFE) {
                        fec_flag = true;
                    } else {
                        fec_flag = false;
                    }
                }

                int fec_level = (recvBuffer.get(12) & 0xFF) << 24 | (recvBuffer.get(13) & 0xFF) << 16 | (recvBuffer.get(14) & 0xFF) << 8 | (recvBuffer.get(15) & 0xFF);
                int is_redund = 0;
                if (AppState.ENABLED) {
                    is_redund = fec_flag ? 1 : 0;
                }
                RecordController.getInstance().postDelayedWithValues(4097, port, is_redund, fec_level, 0);
                RecordController.getInstance().postDelayed(8194, 300);
            } else if (nCmd == 0x14 || nCmd == 0x17) {
                RecordController.getInstance().postDelayed(25, 0);

            } else if (nCmd == 0x77) {
                // A 0x77 reply gets a message only when the last command sent was 0x18 or 0x14,
                // the heartbeat command.
                if (prevCmd == 0x18) {
                    RecordController.getInstance().postMessage(24, null);
                } else if (prevCmd == 0x14) {
                    RecordController.getInstance().postMessage(8198, null);
                }
            } else if (nCmd == 0x66) {
                RecordController.getInstance().postDelayed(102, 20);
            } else if (nCmd == 0x31) {
                RecordController.getInstance().postMessage(0, null);
            } else if (nCmd == 0x15) {
                RecordController.getInstance().postMessage(21, null);
            } else if (nCmd == 0x16) {
                RecordController.getInstance().postMessage(22, null);
            } else if (nCmd == 0x55) {
                RecordController.getInstance().postMessage(85, null);
            } else if (nCmd == 0x20) {
                // The quality value is the single byte that follows the command byte.
                int nFrameQuality = recvBuffer.get(5) & 0xff;
                RecordController.getInstance().postDelayedWithArg(32, nFrameQuality, 0);
            }

            // Because prevCmd is cleared after every frame, only the first frame after a send can
            // be matched to that send.
            prevCmd = 0x00;

            // move the bytes after the handled frame to the start of the buffer
            for (int i = 0; i < recvBuffer.position() - nleft; i++)
                recvBuffer.put(i, recvBuffer.get(i + nleft));
            // For example, with 30 bytes buffered and a 21-byte frame handled, 9 bytes move to the
            // front and the position becomes 9.
            recvBuffer.position(recvBuffer.position() - nleft);
        }
        if (recvData.hasRemaining()) {
            parseCommands(recvData);
        }
    }

    /**
     * Waits up to 8 × 20 ms for the worker to take the previous command, then overwrites the slot
     * anyway. Only the low byte of ecode is kept, so 0x114 becomes 0x14. The notify and wakeup
     * pull the worker out of its monitor wait or its select.
     */
    public void sendCommand(int ecode) {
        synchronized (this) {
            if (channel != null) {
                for (int i = 0; i < 8 && pendingCmd != 0; i++) {
                    this.notify();
                    if (selector != null) {
                        selector.wakeup();
                    }
                    try {
                        // wait, unlike sleep, lets the loop take this lock and send the command.
                        this.wait(20);
                    } catch (Exception ex) {
                    }
                }
            }
            pendingCmd = (byte) (ecode & 0xFF);
            this.notify();
            if (selector != null) {
                selector.wakeup();
            }
        }
    }

    /**
     * Without a channel it only wakes the worker, which may be in its reconnect wait. A command
     * still pending after a 60 ms wait is dropped so that the heartbeat 0x14 takes its place.
     */
    public void sendHeartbeat() {
        if (!running) {
            return;
        }
        if (channel == null) {
            try {
                if (selector != null) {
                    selector.wakeup();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (pendingCmd != 0x0) {
            try {
                if (selector != null) {
                    selector.wakeup();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(60);
            } catch (Exception ex) {
            }
            pendingCmd = 0x0;
        }
        sendCommand(0x14);
        return;
    }

    /**
     * Builds a 60-byte frame whose prefix 0x38 (56) counts the bytes after it: the command 0x99,
     * then 0x38, 22 zero bytes, a flag byte at index 28 that is 0xFE only when AppState.ENABLED is
     * set, and 31 more zero bytes. The buffer is then flipped for writing.
     */
    public void buildHandshake(ByteBuffer sendBuffer) {

        sendBuffer.clear();
        sendBuffer.put((byte) 0x00);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put((byte) 0x38);
        sendBuffer.put((byte) 0x99);
        sendBuffer.put((byte) 0x38);
        for (int i = 0; i < 22; i++) {
            sendBuffer.put((byte) 0x00);
        }
        if (AppState.ENABLED) {
            sendBuffer.put((byte) 0xFE);
        } else {
            sendBuffer.put((byte) 0x00);
        }
        sendBuffer.put((byte) 0x00);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put((byte) 0x00);
        for (int i = 0; i < 12; i++) {
            sendBuffer.put((byte) 0x00);
        }
        for (int i = 0; i < 16; i++) {
            sendBuffer.put((byte) 0x00);
        }
        sendBuffer.flip();
        return;
    }

    /**
     * Every command ends in a 21-byte frame: prefix 0x11 (17), the command byte and 16 zero bytes.
     * Command 0x13 is preceded by a 77-byte frame (prefix 0x49, command 0x30). That frame carries
     * width and height little-endian (1920 gives 80 07 00 00), then 07 00 00 00, the device name
     * zero-padded to index 47, and the PIN zero-padded to index 77, for 98 bytes in total.
     */
    public void buildCommand(ByteBuffer cmdBuffer, byte cmd) {
        cmdBuffer.clear();
        if (cmd == 0x13) {
            cmdBuffer.put((byte) 0x00);
            cmdBuffer.put((byte) 0x00);
            cmdBuffer.put((byte) 0x00);
            cmdBuffer.put((byte) 0x49);
            cmdBuffer.put((byte) 0x30);
            cmdBuffer.put((byte) (width & 0xFF));
            cmdBuffer.put((byte) ((width >> 8) & 0xFF));
            cmdBuffer.put((byte) ((width >> 16) & 0xFF));
            cmdBuffer.put((byte) ((width >> 24) & 0xFF));
            cmdBuffer.put((byte) (height & 0xFF));
            cmdBuffer.put((byte) ((height >> 8) & 0xFF));
            cmdBuffer.put((byte) ((height >> 16) & 0xFF));
            cmdBuffer.put((byte) ((height >> 24) & 0xFF));
            cmdBuffer.put((byte) 0x07);
            cmdBuffer.put((byte) 0x00);
            cmdBuffer.put((byte) 0x00);
            cmdBuffer.put((byte) 0x00);
            String deviceName = "android-" + getDeviceName();
            cmdBuffer.put(deviceName.getBytes());
            for (int i = cmdBuffer.position(); i < 47; i++) {
                cmdBuffer.put((byte) 0x00);
            }
            if (!TextUtils.isEmpty(AppState.PIN_CODE)) {
                cmdBuffer.put(AppState.PIN_CODE.getBytes());
            }
            for (int i = cmdBuffer.position(); i < 77; i++) {
                cmdBuffer.put((byte) 0x00);
            }
        }
        cmdBuffer.put((byte) 0x00);
        cmdBuffer.put((byte) 0x00);
        cmdBuffer.put((byte) 0x00);
        cmdBuffer.put((byte) 0x11);
        cmdBuffer.put(cmd);
        for (int i = 0; i < 16; i++) {
            cmdBuffer.put((byte) 0x00);
        }

        cmdBuffer.flip();
        return;
    }


    /**
     * Waits for a pending command the same way sendCommand does, then stores width and height
     * under the lock for the next 0x13 frame that buildCommand encodes.
     */
    public void sendHostInfo(int x, int width, int height) {
        synchronized (this) {
            if (channel != null) {
                for (int i = 0; i < 8 && pendingCmd != 0; i++) {
                    this.notify();
                    if (selector != null) {
                        selector.wakeup();
                    }
                    try {
                        this.wait(20);
                    } catch (Exception ex) {
                    }
                }
            }
            this.width = width;
            this.height = height;
        }
    }
}
