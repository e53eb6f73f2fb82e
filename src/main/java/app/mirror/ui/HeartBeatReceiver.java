package app.mirror.ui;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

//  recv loop class
public class HeartBeatReceiver extends Thread{
    public final HeartBeatAgent agent;

    public HeartBeatReceiver(HeartBeatAgent agent){
        super();
        this.agent = agent;
    }

    @Override
    public void run() {
        super.run();

        if(agent.socket == null){
            try {
                // setReuseAddress() needs to be called before the socket is bound to an address
                agent.socket = new DatagramSocket(null);     // prevent socket bind to port
                agent.socket.setReuseAddress(true);         // set reused before bind()
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }else{
            try {
                agent.socket = new DatagramSocket(agent.port);   // bind a port number for socket
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        // loop receive
        while (!agent.stopped) {
            //waits until the next HEART_BEAT packet can be received.
            byte[] rbuf = agent.buffer;
            // A new packet over the shared 128-byte buffer each time; longer datagrams are cut to
            // 128 bytes.
            agent.packet = new DatagramPacket(rbuf, rbuf.length);
            try {
                agent.socket.receive(agent.packet);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            // read the received packet
            int recvLen = agent.packet.getLength();
            byte[] recvBuf = agent.packet.getData();

            // judge message type
            String recv_string = new String(recvBuf, 0, recvLen);
            String msg_type = agent.codec.parseCmd(recv_string);

            // update last heartbeat when recv TV server heartbeat
            if ("heart_beat".equals(msg_type)) {
                // update last beat time
                agent.lastBeatTime = System.currentTimeMillis();
            }
        }
    }
}
