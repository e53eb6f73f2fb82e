/*
 * Thin wrapper over one DatagramSocket bound to an ephemeral port. It sends to a host and port and
 * receives into a shared 1024-byte buffer; the caller must close it.
 */
package app.bluetooth;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {
    /**
     * Every receive reuses this buffer, so the next receive overwrites the data of a packet
     * returned earlier.
     */
    public byte buffer[] = new byte[1024];
    public DatagramSocket socket = null;

    public UdpClient() throws Exception {
        socket = new DatagramSocket();
    }

    /**
     * The timeout is in milliseconds; zero waits forever, and a receive throws
     * SocketTimeoutException when the timeout passes.
     */
    public final void setTimeout(int timeout) throws Exception {
        socket.setSoTimeout(timeout);
    }

    public final int getTimeout() throws Exception {
        return socket.getSoTimeout();
    }

    public final DatagramSocket getSocket() {
        return socket;
    }

    public final DatagramPacket receivePacket() throws Exception {
        DatagramPacket recv_packet = null;
        recv_packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(recv_packet);

        return recv_packet;
    }

    public final String receiveString(String ip, int port) throws Exception {
        DatagramPacket recv_packet = null;
        recv_packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(recv_packet);
        return new String(recv_packet.getData(), 0, recv_packet.getLength());
    }

    /**
     * The host name is resolved on each call, which can block on a DNS lookup.
     */
    public final DatagramPacket sendPacket(String ip, int port, byte buffer[]) throws IOException {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(ip), port);
        socket.send(packet);

        return packet;
    }

    public final void close() {
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
