package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
            try {
                receive(tv);
                throw new AssertionError("a frame without a start code was sent");
            } catch (SocketTimeoutException expected) {
            }
            sender.close();
        }
    }

    @Test
    public void largeNalIsCutIntoFuA() throws Exception {
        byte[] frame = new byte[3004];
        frame[3] = 1;
        frame[4] = 0x65;
        for (int i = 5; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        try (DatagramSocket tv = new DatagramSocket(0)) {
            PacketSender sender = new PacketSender();
            sender.open("127.0.0.1", tv.getLocalPort());
            sender.sendFrame(frame, 0, frame.length);
            byte[][] parts = {receive(tv), receive(tv), receive(tv)};
            sender.close();
            assertEquals(0x7C, parts[0][12] & 0xFF);
            assertEquals(0x85, parts[0][13] & 0xFF);
            assertEquals(0x05, parts[1][13] & 0xFF);
            assertEquals(0x45, parts[2][13] & 0xFF);
            assertEquals(96 | 0x80, parts[2][1] & 0xFF);
            assertEquals(2, parts[2][3]);
            byte[] joined = new byte[frame.length - 5];
            int at = 0;
            for (byte[] p : parts) {
                System.arraycopy(p, 14, joined, at, p.length - 14);
                at += p.length - 14;
            }
            assertEquals(joined.length, at);
            assertArrayEquals(Arrays.copyOfRange(frame, 5, frame.length), joined);
        }
    }
}
