/*
 * Defines the literal strings of a JSON mirroring protocol. The cmd key names a message's type,
 * and the values ending in -cmd or -ack fill that key. The remaining constants are keys of the
 * fields that travel beside it. MirrorMessageCodec builds its outgoing messages from these
 * constants. A changed string therefore changes what goes on the wire, and it must still match the
 * peer exactly, including the mix of hyphens and underscores.
 */
package app.protocol;

public class MessageKeys
{
    /**
     * Also written out as "cmd" in MirrorMessageCodec.parseCmd, so both must change together.
     */
    public static final String cmdKey                   = "cmd";

    /**
     *  请求镜像服务信息
     */
    public static final String queryMirrorSrvCmdKey     = "query-mirrorsrv-cmd";


    public static final String queryMirrorSrvAckKey     = "query-mirrorsrv-ack";


    public static final String startMirrorCmdKey        = "start-mirror-cmd";

    public static final String startMirrorAckKey        = "start-mirror-ack";


    public static final String stopMirrorCmdKey        = "stop-mirror-cmd";

    public static final String heartBeatKey             = "heart_beat";



    public static final String pincodeKey               = "pincode";

    public static final String srvNameKey               = "srv-name";

    public static final String cliIdKey                 = "cli-id";

    public static final String sessionIdKey             = "ssession-id";

    public static final String requirePincodeKey        = "require_pincode";

    public static final String resultCodeKey            = "result-code";

    public static final String widthKey                 = "width";

    public static final String heightKey                = "height";

    public static final String portKey                  = "port";
}
