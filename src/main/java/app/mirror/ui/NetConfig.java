package app.mirror.ui;

/**
 * Port numbers and network configuration used by clients are configured here.
 */
public class NetConfig {

    /**
     * The mirror, paint, control, remote and heartbeat ports run in sequence from 28886 to 28890.
     */
    public static final String BROADCAST_ADDRESS = "255.255.255.255";
    public static final int MIRROR_PORT = 28886;
    public static final int PAINT_PORT = 28887;
    public static final int CONTROL_PORT = 28888;
    public static final int REMOTE_PORT = 28889;
    public static final int HEARTBEAT_PORT = 28890;

    public static final float DENSITY_SCALE = 40.f;


    //the states of the application
    public static final int STATE_NONE = 0;


    // message types
    public static final int MSG_TYPE_A = 6;
    public static final int MSG_TYPE_B = 8;
    public static final int MSG_TYPE_C = 9;
    public static final int MSG_TYPE_D = 10;
    public static final int MSG_TYPE_E = 11;

    /**
     * A 16:9 size, 960 by 540.
     */
    public final static int SCREEN_WIDTH = 960;
    public final static int SCREEN_HEIGHT = 540;
}
