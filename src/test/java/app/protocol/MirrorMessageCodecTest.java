package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirrorMessageCodecTest {

    @Test
    public void startMirrorCommandParsesBack() {
        MirrorMessageCodec codec = new MirrorMessageCodec();
        String cmd = codec.buildStartMirrorCmd("1234", "phone-1");
        assertEquals(MessageKeys.startMirrorCmdKey, codec.parseCmd(cmd));
        assertEquals("1234", codec.parseField(cmd, MessageKeys.pincodeKey));
        assertEquals("phone-1", codec.parseField(cmd, MessageKeys.cliIdKey));
    }

    @Test
    public void malformedOrIncompleteInputGivesNull() {
        MirrorMessageCodec codec = new MirrorMessageCodec();
        assertNull(codec.parseCmd("not json"));
        assertNull(codec.parseField(codec.buildStartMirrorCmd(null, "c"), MessageKeys.pincodeKey));
    }
}
