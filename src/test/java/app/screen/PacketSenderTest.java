/*
 * Sends two frames through PacketSender to a local UDP socket. A frame opening with the 0,0,1
 * start code must arrive as a single packet: a 12-byte header followed by the NAL without its
 * start code. A frame with no start code must not be sent at all.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;

public class PacketSenderTest {

    static byte[] receive(DatagramSocket socket) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        socket.receive(p);
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    @Test
    public void smallNalGoesOutWholeAndUnknownFramesNot() throws Exception {
        try (DatagramSocket tv = new DatagramSocket(0)) {
            tv.setSoTimeout(500);
            PacketSender sender = new PacketSender();
            sender.open("127.0.0.1", tv.getLocalPort());
            sender.sendFrame(new byte[] {0, 0, 1, 0x41, 9, 8}, 0, 6);
            sender.sendFrame(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
            assertArrayEquals(new byte[] {(byte) 0x80, 96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x41, 9, 8}, receive(tv));
            // The 500 ms socket timeout turns "nothing sent" into a SocketTimeoutException, which
            // is the passing outcome.
            try {
                receive(tv);
                throw new AssertionError("a frame without a start code was sent");
            } catch (SocketTimeoutException expected) {
            }
            sender.close();
        }
    }
}
