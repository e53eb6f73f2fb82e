/*
 * Receives the mirrored stream from host:port over UDP and writes each datagram into the FEC
 * unpacker, which hands finished frames to onFrame and on to the DataListener. start launches a
 * UdpReceiveThread, which creates the socket, sends GREETING and loops on receive, and a
 * SubscribeThread that repeats SUBSCRIBE every two seconds. stop sends BYE and sets the volatile
 * stopped flag that ends both loops at their next check. The constructor registers this agent as
 * the unpacker's static callback, so the most recently built agent gets all frames.
 */
package app.mirror.ui;

import com.brinetix.fec.FecUnpacker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

// receives mirror data over udp and feeds it to the fec unpacker
public class MirrorRecvAgent implements FecUnpacker.OnFrameCallback {
    public String tag = "TvMirrorRecvAgent";
    public int port = 8889;

    public String host;

    public FecUnpacker unpacker;           // fec decode
    public volatile boolean stopped = false;        // flag to mark is running or should stop
    public byte[] buffer = new byte[8192];        // buffer to recv data

    public DatagramPacket lastPacket;          // hold reference to last udp packet
    public DatagramSocket socket;              // udp socket

    public DataListener listener;          // listener to received data

    public MirrorRecvAgent(String host,int port){
        this.host = host;
        this.port = port;
        stopped = false;

        unpacker = new FecUnpacker();
        FecUnpacker.callback = this;
    }

    public interface DataListener{
        public void onData(byte[] data);
    }

    public void setListener(DataListener listener){
        this.listener = listener;
    }

    private void sendGreeting(){
        send("GREETING");
    }
    private void sendBye(){send("BYE");}
    private void sendSubscribe(){
        send("SUBSCRIBE");
    }

    public void start(){
        new UdpReceiveThread(this).start();
        new SubscribeThread(this).start();
    }

    public void stop(){
        sendBye();
        stopped = true;
    }

    public void send(String msg){
        if(socket == null)
            return;

        try {
            InetAddress address = InetAddress.getByName(host);
            lastPacket = new DatagramPacket(msg.getBytes(), msg.getBytes().length, address,port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }

        try {
            socket.send(lastPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until one datagram of usable size arrives, writes it into the unpacker and returns
     * null, so frames reach the listener only through onFrame.
     */
    public byte[] receive() throws SocketException {
        while(!stopped) {
            lastPacket = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(lastPacket);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            // Lengths from 6 to 1006 bytes are accepted; a 5-byte or 1007-byte datagram is skipped
            // and the loop waits for the next one.
            int recvLen = lastPacket.getLength();
            byte[] recvBuf = lastPacket.getData();

            // skip packets with an invalid length
            if(recvLen > 1006 || recvLen < 6 ){
                continue;
            }

            // pass the udp packet to the fec unpacker
            if(unpacker != null) {
                FecUnpacker.nativeFecUnpackerWriteDataUnit(recvBuf, recvLen);
            }

            return null;
        }

        return null;
    }

    @Override
    public void onFrame(byte[] data, int len) {
        listener.onData(data);
    }
}
