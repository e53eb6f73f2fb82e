/*
 * Sends and receives UDP datagrams over one DatagramSocket, bound to a free local port when the
 * object is made. Each send goes to a host name and port given with the call. Receives block,
 * subject to the socket timeout, and read into one 1024-byte buffer reused by both receive
 * methods. After close, sending or receiving fails.
 */
package app.tvremote.screen;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient
{
    /**
     * Every packet returned by receivePacket points into this same array, so the next receive
     * overwrites its data. A datagram longer than 1024 bytes is cut to fit.
     */
    public byte[] receiveBuffer = new byte[1024];

    public DatagramSocket socket = null;

    public UdpClient() throws Exception
    {
        socket = new DatagramSocket();
    }

    /**
     * Timeout is in milliseconds. 0 means wait forever; otherwise a receive that waits longer
     * throws SocketTimeoutException.
     */
    public final void setTimeout(int timeout) throws Exception
    {
        socket.setSoTimeout(timeout);
    }

    public final int getTimeout() throws Exception
    {
        return socket.getSoTimeout();
    }

    public final DatagramSocket getSocket()
    {
        return socket;
    }

    /**
     * The socket is not connected, so a datagram from any sender is accepted.
     */
    public final DatagramPacket receivePacket() throws Exception
    {
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        socket.receive(packet);

        return packet;
    }

    public final DatagramPacket sendPacket(String serverName, int serverPort, byte[] data) throws IOException
    {
        // The host name is resolved on every call, which can mean a DNS lookup.
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(serverName), serverPort);
        socket.send(sendPacket);

        return sendPacket;
    }

    public final String receiveString(String serverName, int serverPort) throws Exception
    {
        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        socket.receive(packet);

        // Decodes only the received length, using the platform default charset.
        return new String(packet.getData(), 0, packet.getLength());
    }

    public final void close()
    {
        try
        {
            socket.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
