package app.stream.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.discovery.RecordController;
import app.screen.MessageHandler;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    final List<Message> posted = new ArrayList<>();
    final TcpClient client = new TcpClient();

    @Before
    public void recordMessages() {
        RecordController.instance = null;
        RecordController.getInstance().messageHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                posted.add(Message.obtain(msg));
            }
        };
    }

    static byte[] frame(int cmd, int... bytes) {
        byte[] f = new byte[21];
        f[3] = 0x11;
        f[4] = (byte) cmd;
        for (int i = 0; i < bytes.length; i++) {
            f[5 + i] = (byte) bytes[i];
        }
        return f;
    }

    Message handled(int what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Message m : posted) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void replySplitAcrossReadsGivesPortAndFec() {
        byte[] reply = frame(0x99, 0, 0, 0, 0, 0, 0x13, 0x88, 0, 0, 0, 2, 0xFE);
        TcpClient.feed(client, ByteBuffer.wrap(reply, 0, 10));
        assertFalse(client.isReady());
        TcpClient.feed(client, ByteBuffer.wrap(reply, 10, 11));
        assertTrue(client.isReady());
        Message ports = handled(4097);
        assertEquals(5000, ports.arg1);
        assertEquals(1, ports.arg2);
        assertEquals(2, ports.obj);
        assertTrue(handled(8194) != null);
    }

    @Test
    public void twoFramesInOneReadAndTheCommandTheyAnswer() {
        client.prevCmd = 0x14;
        ByteBuffer both = ByteBuffer.allocate(42).put(frame(0x77)).put(frame(0x31));
        both.flip();
        TcpClient.feed(client, both);
        assertTrue(handled(8198) != null);
        assertTrue(handled(0) != null);
        assertEquals(0, client.recvBuffer.position());
    }

    @Test
    public void encoderResetReportsQualityAndOversizeFrameResets() {
        TcpClient.feed(client, ByteBuffer.wrap(frame(0x20, 0x06, 0, 0, 0, 30)));
        assertEquals(6, handled(32).arg1);
        client.ready = true;
        TcpClient.feed(client, ByteBuffer.wrap(new byte[] {0, 0, 1, 0, 0x31, 0}));
        assertFalse(client.isReady());
        assertEquals(0, client.recvBuffer.position());
    }
}
