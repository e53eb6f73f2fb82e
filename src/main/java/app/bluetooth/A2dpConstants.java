/*
 * Constants for the UDP A2DP-sink exchange: the port, the command and acknowledgement values
 * carried in the JSON "cmd" field, and the keys of the reply fields.
 */
package app.bluetooth;

public class A2dpConstants {
    public static final int PORT = 28903;
    public static final String QUERY_SINK_CMD = "query-a2dp-sink-cmd";
    public static final String QUERY_SINK_ACK = "query-a2dp-sink-ack";
    public static final String CONNECT_SINK_CMD = "connect-a2dp-sink-cmd";
    public static final String CONNECT_SINK_ACK = "connect-a2dp-sink-ack";

    public static final String DEV_NAME_KEY = "dev_name";
    public static final String DEV_MAC_KEY = "dev_mac";
    public static final String IS_SERVICE_ON_KEY = "isServiceOn";
}
