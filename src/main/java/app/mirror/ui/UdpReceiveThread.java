package app.mirror.ui;

import java.net.DatagramSocket;
import java.net.SocketException;

// loop receive server data
public class UdpReceiveThread extends Thread {
    public final MirrorRecvAgent agent;

    public UdpReceiveThread(MirrorRecvAgent agent){
        super();
        this.agent = agent;
    }

    @Override
    public void run() {
        // Reads the agent's socket and stopped flag; the agent is shared with SubscribeThread,
        // which sends on the same socket.
        super.run();

        // With no socket yet, an unbound socket is created; otherwise the existing one is closed
        // and replaced by a socket bound to agent.port.
        if(agent.socket == null){
            try {
                // setReuseAddress() needs to be called before the socket is bound to an address
                agent.socket = new DatagramSocket(null);     // prevent socket bind to port

                agent.socket.setReuseAddress(true);         // set reused before bind()

                // try to increase recv buffer size
                int sz = agent.socket.getReceiveBufferSize();
                if( sz < 1024 * 1024 ){
                    // Raise the receive buffer to at least 1 MiB (1048576 bytes); the platform may
                    // grant less than asked.
                    agent.socket.setReceiveBufferSize( 1024 * 1024 );
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }else{
            try {
                DatagramSocket old = agent.socket;
                agent.socket = new DatagramSocket(agent.port);   // bind a port number for socket
                old.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        // send greeting before receiving
        agent.send("GREETING");

        // Loops until agent.stop() sets stopped, or not at all when no socket could be made;
        // receive() itself blocks inside socket.receive.
        while(!agent.stopped && agent.socket != null){
            try {
                //recv server's message
                byte[] data = agent.receive();

                //get one udp packet
                if( agent.listener != null && data != null) {
                    agent.listener.onData(data);
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        // The unpacker is destroyed only after the loop ends, so no packet is written to it after
        // Destroy().
        if(agent.unpacker != null){
            agent.unpacker.Destroy();
            agent.unpacker = null;
        }
    }
}
