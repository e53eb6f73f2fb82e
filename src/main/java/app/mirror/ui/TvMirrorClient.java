/*
 * Finds screen-mirroring receivers and starts mirroring to them over UDP on NetConfig.MIRROR_PORT.
 * Each operation runs on its own thread, which sends one protocol command from a fresh socket and
 * reads a bounded number of replies: a broadcast search, a query of one host, or a start-mirror
 * request. Search results go to DeviceListener or, through DeviceAddTask on the UI thread, into
 * DeviceRegistry and the dialog's adapter. Query results go to StatusListener. A 404 start reply
 * loops back through MirrorRetryTask, promptPinCode and PinCodeSubmitListener into startMirror,
 * and deviceIp carries the host across that loop.
 */
package app.mirror.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.log.StringUtils;
import app.protocol.MirrorMessageCodec;
import app.tvremote.screen.DeviceIds;
import app.mirror.ui.screen.DisplayUtils;

import com.brinetix.tvmirrorclient.PinCodeInputDialog;
import com.brinetix.tvmirrorclient.TvRemoteActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TvMirrorClient {

    public MirrorMessageCodec protocol;
    public String TAG = "TvMirrorClientManager";
    public int port = NetConfig.MIRROR_PORT;
    public Activity activity = null;
    /**
     * Host of the latest startMirror or promptPinCode call; PinCodeSubmitListener reads it to
     * retry with the entered PIN.
     */
    public String deviceIp;

    /**
     * Set by showDeviceListDialog; until then DeviceAddTask skips adding found devices.
     */
    public DeviceAdapter deviceAdapter;

    /**
     * Sent with every start-mirror command; startMirror overwrites it with "TMC_" followed by
     * DeviceIds.getDeviceId before starting the thread.
     */
    public String deviceId = "TMC_123456";

    /**
     * When non-null, broadcast results are handed here and DeviceRegistry is not touched.
     */
    public DeviceListener listener;

    /**
     * Receives QueryDeviceThread's single outcome; if null, outcomes are dropped.
     */
    public StatusListener queryListener;

    public DatagramSocket socket;

    /**
     * 发送启动投屏请求
     */
    class MirrorStartThread extends Thread {

        // 外部实例，供 MirrorRetryTask 访问
        final TvMirrorClient outer = TvMirrorClient.this;

        public String host;
        public int port;
        public String pinCode;

        public MirrorStartThread(String host, int port, String pinCode) {
            this.host = host;
            this.port = port;
            this.pinCode = pinCode;
        }

        /**
         * Sends one start-mirror command, then reads up to three replies. A reply with another
         * command type uses up an attempt. The first start-mirror-ack ends the loop, and so does
         * any timeout or failure, which also shows the network error toast.
         */
        @Override
        public void run() {
            super.run();
            String msg = protocol.buildStartMirrorCmd(pinCode, deviceId);
            String dstHost = host;
            int dstPort = port;
            try (DatagramSocket socket = new DatagramSocket()) {
                // Replies longer than 1024 bytes are cut to the buffer size.
                byte[] buf = new byte[1024];
                byte[] sendBuf = msg.getBytes();
                socket.send(new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(dstHost), dstPort));
                // Each receive waits at most 2 seconds, and a timeout throws into the inner catch.
                socket.setSoTimeout(2000);
                for (int i = 3; i > 0; i--) {
                    try {
                        DatagramPacket recv_packet = new DatagramPacket(buf, buf.length);
                        socket.receive(recv_packet);
                        String recvStr = new String(recv_packet.getData(), 0, recv_packet.getLength());
                        String cmdType = protocol.parseCmd(recvStr);
                        if ("start-mirror-ack".equals(cmdType)) {
                            String session_id = protocol.parseField(recvStr, "ssession-id");
                            String result_code = protocol.parseField(recvStr, "result-code");
                            // 200 opens the remote screen with the session id taken from the
                            // acknowledgement.
                            if ("200".equals(result_code)) {
                                TvRemoteActivity.start(activity, host, deviceId, session_id);
                            } else if ("503".equals(result_code)) {
                                showToast(TvMirrorClient.this, activity, activity.getResources().getString(R.string.tv_mirror_max_conn_limited));
                            } else if ("404".equals(result_code)) {
                                showToast(TvMirrorClient.this, activity, activity.getResources().getString(R.string.tv_mirror_pincode_err));
                                if (activity != null) {
                                    activity.runOnUiThread(new MirrorRetryTask(this));
                                }
                            }
                            // Any acknowledgement ends the attempt; result codes other than 200,
                            // 503 and 404 give no feedback.
                            break;
                        }
                    } catch (Exception e) {
                        // Timeouts, receive errors and parsing failures all land here and stop the
                        // loop after one toast.
                        showToast(TvMirrorClient.this, activity, activity.getResources().getString(R.string.tv_mirror_network_err));
                        break;
                    }
                }
            } catch (Exception e) {
                // Reached if socket creation, host lookup or the send fails; the user sees
                // nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询设备
     */
    private class QueryDeviceThread extends Thread {

        public String host;
        public int port;

        public QueryDeviceThread(String host, int port) {
            this.host = host;
            this.port = port;
        }

        /**
         * Reports at most once: true with the server name on an acknowledgement, or false on a
         * timeout or a failed lookup or send. Three unrelated packets end it with no callback.
         */
        @Override
        public void run() {
            super.run();
            // Same query command the broadcast search sends, but addressed to one host.
            String msg = protocol.buildQueryMirrorSrvCmd();
            String dstHost = host;
            int dstPort = port;
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] buf = new byte[1024];
                byte[] sendBuf = msg.getBytes();
                socket.send(new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(dstHost), dstPort));
                // With a 2-second timeout and at most three receives, the thread waits about 6
                // seconds at most when unrelated packets keep arriving.
                socket.setSoTimeout(2000);
                for (int i = 3; i > 0; i--) {
                    try {
                        DatagramPacket recv_packet = new DatagramPacket(buf, buf.length);
                        socket.receive(recv_packet);
                        String recvStr = new String(recv_packet.getData(), 0, recv_packet.getLength());
                        // On success the listener gets the replying address, which can differ from
                        // host; failures report host instead.
                        String addr = recv_packet.getAddress().getHostAddress();
                        String cmdType = protocol.parseCmd(recvStr);
                        if ("query-mirrorsrv-ack".equals(cmdType)) {
                            String srvName = protocol.parseField(recvStr, "srv-name");
                            boolean require_pincode = protocol.parseBoolean(recvStr, "require_pincode");
                            if (queryListener != null) {
                                queryListener.onStatus(addr, true, srvName, require_pincode);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        if (queryListener != null) {
                            queryListener.onStatus(host, false, null, false);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // A socket, lookup or send failure is reported as unreachable, so the caller still
                // gets an answer.
                e.printStackTrace();
                if (queryListener != null) {
                    queryListener.onStatus(host, false, null, false);
                }
            }
        }
    }

    /**
     * 广播获取TV设备列表
     */
    class BroadcastSearchThread extends Thread {

        // 外部实例，供 DeviceAddTask 访问
        final TvMirrorClient outer = TvMirrorClient.this;

        public int port;

        public BroadcastSearchThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            super.run();
            String msg = protocol.buildQueryMirrorSrvCmd();
            // Sent to the broadcast address, so every receiver on the subnet listening on port can
            // answer.
            String dstAddr = NetConfig.BROADCAST_ADDRESS;
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] buf = new byte[1024];
                byte[] sendBuf = msg.getBytes();
                socket.send(new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(dstAddr), port));
                // The search ends at the first 3-second gap with no packet, or after 16 packets,
                // whichever comes first; every packet counts, acknowledgement or not.
                socket.setSoTimeout(3000);
                for (int i = 16; i > 0; i--) {
                    try {
                        DatagramPacket recv_packet = new DatagramPacket(buf, buf.length);
                        socket.receive(recv_packet);
                        String recvStr = new String(recv_packet.getData(), 0, recv_packet.getLength());
                        String addr = recv_packet.getAddress().getHostAddress();
                        String cmdType = protocol.parseCmd(recvStr);
                        // Each acknowledgement is reported separately, so a receiver that answers
                        // twice is reported twice.
                        if ("query-mirrorsrv-ack".equals(cmdType)) {
                            String srvName = protocol.parseField(recvStr, "srv-name");
                            boolean require_pincode = protocol.parseBoolean(recvStr, "require_pincode");
                            if (listener != null) {
                                listener.onDeviceFound(addr, srvName, require_pincode);
                            } else {
                                // DeviceAddTask touches the adapter, so it is posted to the UI
                                // thread; searchDevices starts this thread only when activity is
                                // set.
                                activity.runOnUiThread(new DeviceAddTask(this, addr, srvName, require_pincode));
                            }
                        }
                    } catch (Exception e) {
                        // A timeout or any other receive failure ends the search quietly.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * activity may be null; startMirror, searchDevices and promptPinCode then do nothing.
     */
    public TvMirrorClient(Activity activity) {
        this.activity = activity;
        protocol = new MirrorMessageCodec();
    }

    /**
     * 连接设备
     *
     * @param host ip地址
     */
    public void connectDevice(String host) {
        // Starts with a null PIN; if the receiver answers 404, the PIN dialog follows.
        startMirror(host, null);
    }

    /**
     * 查询设备
     *
     * @param host ip地址
     */
    public void queryDevice(String host) {
        // The port field is not used here; MIRROR_PORT is passed directly.
        new QueryDeviceThread(host, NetConfig.MIRROR_PORT).start();
    }

    /**
     * 查询局域网中所有的设备
     */
    public void searchDevices() {
        // Nothing starts without an activity, since both the dialog and DeviceAddTask need it.
        if (activity == null) {
            return;
        }
        // The search thread starts before the dialog exists; a DeviceAddTask that runs before
        // deviceAdapter is assigned records nothing.
        new BroadcastSearchThread(NetConfig.MIRROR_PORT).start();
        showDeviceListDialog(activity);
    }

    /**
     * 窗口显示周围有镜像的电视盒子
     *
     * @param activity
     */
    private void showDeviceListDialog(final Activity activity) {
        // The dialog lists the shared DeviceRegistry.devices list, so entries added by
        // DeviceAddTask appear once the adapter is notified.
        AlertDialog alertDialog;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.tvc_device_list_dialog, null);
        ListView listView = (ListView) v.findViewById(R.id.deviceList);
        // The empty view stays visible until the list gets its first entry.
        listView.setEmptyView(v.findViewById(R.id.empty));

        String currentName = RemoteConstants.currentName;
        // Header text is filled only when a current name is known; otherwise the layout's default
        // stays.
        if (currentName != null) {
            TextView text = (TextView) v.findViewById(R.id.Eqname);
            text.setText(currentName);
        }

        deviceAdapter = new DeviceAdapter(activity, DeviceRegistry.devices);
        listView.setAdapter(deviceAdapter);

        v.findViewById(R.id.refresh).setOnClickListener(
                new RefreshClickListener(this, v));

        //dialog参数设置
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);  //先得到构造器
        alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        alertDialog.setView(v);
        // The width below is set after show(), on the dialog's window, as 320 dp in pixels with
        // wrap-content height.
        alertDialog.show();
        //设置宽度
        window.setLayout(DisplayUtils.dpToPx(activity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        v.addOnLayoutChangeListener(
                new DialogLayoutChangeListener(this, v));
        listView.setOnItemClickListener(
                new DialogItemClickListener(this, alertDialog));
    }

    /**
     * 启动投屏
     *
     * @param host    ip地址
     * @param pinCode 连接手机时需要先输入手机上显示的PIN码
     */
    public void startMirror(String host, String pinCode) {
        // Without an activity nothing is sent.
        if (activity == null) {
            return;
        }
        // Kept so a PIN retry targets the same host.
        deviceIp = host;
        // Rebuilt on every call; the same value goes into the command and into
        // TvRemoteActivity.start.
        deviceId = StringUtils.newBuilder("TMC_").append(DeviceIds.getDeviceId(activity)).toString();
        new MirrorStartThread(host, NetConfig.MIRROR_PORT, pinCode).start();
    }


    /**
     * 设置查询设备监听
     *
     * @param listener 查询设备监听
     */
    public void setQueryListener(StatusListener listener) {
        queryListener = listener;
    }


    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public interface DeviceListener {
        void onDeviceFound(String host, String serverName, boolean requirePincode);
    }

    /**
     * Shows the PIN dialog for host; submitting it calls startMirror again with the typed value.
     */
    private void promptPinCode(String host) {
        if (activity == null) {
            return;
        }
        deviceIp = host;
        // Any failure building or showing the dialog is swallowed, leaving the user with no
        // prompt.
        try {
            PinCodeInputDialog dialog = new PinCodeInputDialog(activity);
            dialog.setTitle(activity.getResources().getString(R.string.tvc_pin_code_hint_text));
            dialog.setListener(new PinCodeSubmitListener());
            dialog.show();
        } catch (Exception e) {
            // 对话框显示失败时忽略
        }
    }

    private class PinCodeSubmitListener implements PinCodeInputDialog.OnSubmitListener {
        @Override
        public boolean onSubmit(android.support.v7.app.AlertDialog dialog, String value) {
            // Uses deviceIp rather than a captured host, so it targets whichever host was stored
            // last.
            startMirror(deviceIp, value);
            return false;
        }
    }

    /**
     * Each toast gets its own short-lived thread; ToastTask gives that thread the Looper Toast
     * needs, so this can be called from worker threads.
     */
    private void showToastAsync(Context context, String msg) {
        new Thread(new ToastTask(this, context, msg)).start();
    }

    /**
     * Static bridges to private members, used by helpers such as MirrorRetryTask.
     */
    public static void promptPin(TvMirrorClient t, String host) {
        t.promptPinCode(host);
    }

    public static void showToast(TvMirrorClient t, Context context, String msg) {
        t.showToastAsync(context, msg);
    }

    public static Activity getActivity(TvMirrorClient t) {
        return t.activity;
    }

    public static MirrorMessageCodec getProtocol(TvMirrorClient t) {
        return t.protocol;
    }

    public static DeviceListener getListener(TvMirrorClient t) {
        return t.listener;
    }

    public static StatusListener getQueryListener(TvMirrorClient t) {
        return t.queryListener;
    }

    public static String getDeviceId(TvMirrorClient t) {
        return t.deviceId;
    }


}
