/*
 * Maintains a UDP heartbeat for one mirror session with host:port. start launches a
 * HeartBeatReceiver, which creates the socket and stamps lastBeatTime whenever the codec parses a
 * heart_beat message, and a HeartBeatChecker, which every second calls the timeout listener if
 * more than eight seconds have passed since the last stamp and then sends a heartbeat. The threads
 * share this object's socket, buffer, packet, lastBeatTime and stopped fields. stop sends the
 * stop-mirror command and then sets stopped, ending both loops at their next check.
 */
package app.mirror.ui;

import app.protocol.MirrorMessageCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HeartBeatAgent {
    public String tag = "HeartBeatAgent";

    public int port ;

    public String host;
    public String sessionId;
    public boolean stopped = false;
    /**
     * Only 128 bytes, so a longer datagram is cut to that length when the receiver reads it.
     */
    public byte[] buffer;           // buffer to loop recv HEART_BEAT

    public DatagramPacket packet;          // hold reference to last udp packet
    public DatagramSocket socket;              // udp socket

    public MirrorMessageCodec codec;

    public TimeoutListener timeoutListener;

    // record the last timestamp received HEART_BEAT from server
    public long lastBeatTime = 0;

    public HeartBeatAgent(String host, int port, String sessionId){
        this.host = host;
        this.port = port;
        this.sessionId = sessionId;
        stopped = false;
        buffer = new byte[128];
        codec = new MirrorMessageCodec();
    }

    public interface TimeoutListener{
        void onTimeout();
    }

    public void setListener(TimeoutListener listener){
        this.timeoutListener = listener;
    }

    public void start(){
        stopped = false;

        new HeartBeatReceiver(this).start();

        new HeartBeatChecker(this).start();
    }

    public void stop(){
        sendStopMirror();
        stopped = true;
    }

    public void sendStopMirror(){
        // Until the receiver thread has created the socket, sends are skipped silently; an
        // unresolvable host also returns without sending.
        if(socket == null)
            return;

        try {
            InetAddress address = InetAddress.getByName(host);
            String msg =  codec.buildStopMirrorCmd(sessionId);
            packet = new DatagramPacket(msg.getBytes(), msg.getBytes().length, address,port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }

        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendHeartbeat(){
        if(socket == null)
            return;

        try {
            InetAddress address = InetAddress.getByName( host);
            String msg = codec.buildHeartBeat(sessionId);
            packet = new DatagramPacket(msg.getBytes(), msg.getBytes().length, address,port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }

        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
