/*
 * Sends one search request to the group on PORT through the client's shared socket, then releases
 * the multicast lock that startSearch acquired.
 */
package app.discovery;

import java.net.DatagramPacket;

public class UdpSender implements Runnable {

    public final MulticastClient client;

    public UdpSender(MulticastClient multicastClient) {
        this.client = multicastClient;
    }

    @Override
    public void run() {
        try {
            // Builds the packet from the JSON payload and targets the group address and PORT set
            // up by startSearch.
            byte[] buf = MulticastClient.getPayload(client).getBytes();
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            packet.setAddress(client.group);
            packet.setPort(client.PORT);
            client.socket.send(packet);

            // The release is reached only after a successful send, because any exception jumps
            // straight to the catch.
            if (client.multicastLock != null) {
                client.multicastLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
