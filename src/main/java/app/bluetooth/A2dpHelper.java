/*
 * Starts and binds the A2DP control service for an activity, asks a device over UDP for its sink
 * status, and starts the sink helper when the device reports its service on. queryDevice starts a
 * worker thread that sends a JSON query and waits for an acknowledgement. A matching reply posts
 * SinkStartRunnable to the UI thread and reports the status to the callback. The service field is
 * set only once A2dpServiceConnection receives the binder, so calls made before then skip the
 * service.
 */
package app.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.brinetix.a2dphelper.A2dpControlService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class A2dpHelper {
    public String TAG = "A2DPHelperMgr";
    public A2dpControlService service;
    public Activity activity;
    /**
     * Passes the bound service back into the service field; unbinding needs this same instance.
     */
    public final ServiceConnection connection = new A2dpServiceConnection(this);
    /**
     * Invoked on the query worker thread, not on the UI thread.
     */
    public StatusCallback callback;

    public interface StatusCallback {
        void onStatusReceived(String ip, boolean isServiceOn, String deviceName, String deviceMac);
    }

    /**
     * Binding begins here, but the service field stays null until the connection callback arrives,
     * so startSinkHelper called right after construction does nothing.
     */
    public A2dpHelper(Activity activity) {
        this.activity = activity;
        startAndBind();
    }

    /**
     * Builds {"cmd": QUERY_SINK_CMD} and returns it as text, or returns null if building the JSON
     * fails.
     */
    private String buildQueryJson() {
        String query_json = null;
        String query_cmd = A2dpConstants.QUERY_SINK_CMD;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", query_cmd);
            query_json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return query_json;
    }

    /**
     * Starting before binding keeps the service running after an unbind until stopService is
     * called; any failure is swallowed so the constructor does not throw.
     */
    private void startAndBind() {
        if (null == activity) {
            return;
        }
        try {
            Intent svc_intent = new Intent(activity, A2dpControlService.class);
            activity.startService(svc_intent);
            activity.bindService(svc_intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Unbinds before stopping; exceptions, such as unbinding a service that is not bound, are
     * ignored.
     */
    private void unbindAndStop() {
        if (null == activity) {
            return;
        }
        try {
            activity.unbindService(connection);
            activity.stopService(new Intent(activity, A2dpControlService.class));
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if the service has not connected yet or has disconnected.
     */
    public void startSinkHelper(String deviceMac, String deviceName, String ip) {

        if ((null != service)) {
            service.start(deviceMac, deviceName, ip);
        }
    }

    /**
     * Returns the "cmd" value, or null when the text is not JSON or has no such field; callers
     * compare it with the constant's equals, so null simply fails to match.
     */
    private String parseCommand(String cmd) {
        String cmd_string = null;
        try {
            JSONObject jsonObject = new JSONObject(cmd);
            cmd_string = jsonObject.getString("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cmd_string;
    }

    /**
     * Stops the sink helper only while bound, then unbinds and stops the service whether or not it
     * was bound.
     */
    public void stop() {
        if ((null != service)) {
            service.stopSinkHelper();
        }
        unbindAndStop();
    }

    /**
     * Returns false both when the value is false and when the JSON or the key is missing.
     */
    public boolean getBooleanField(String json, String key) {
        boolean bvalue = false;
        try {
            JSONObject jObject = new JSONObject(json);
            bvalue = jObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bvalue;
    }

    /**
     * Returns null when the JSON cannot be parsed or has no such key.
     */
    public String getStringField(String json, String key) {
        String svalue = null;
        try {
            JSONObject jObject = new JSONObject(json);
            svalue = jObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return svalue;
    }

    /**
     * Handles one query to one address; the device fields it sets are read later by
     * SinkStartRunnable.
     */
    class UdpQueryThread extends Thread {
        public int port = 0;
        public String ip = null;
        public String deviceName;
        public String deviceMac;

        public UdpQueryThread(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        public void run() {
            super.run();

            String message = buildQueryJson();

            // try-with-resources closes the socket on every exit, including both break paths.
            try (DatagramSocket socket = new DatagramSocket()) {
                // receive truncates any reply longer than 1024 bytes to fit this buffer.
                byte buf[] = new byte[1024];
                byte[] s_buf = message.getBytes();
                DatagramPacket send_packet = new DatagramPacket(s_buf, s_buf.length,
                        InetAddress.getByName(ip), port);
                socket.send(send_packet);

                // The timeout is set after sending, so each receive waits at most 2000 ms; a
                // timeout throws and is handled by the inner catch below.
                socket.setSoTimeout(2000);
                // Up to three replies are read; a receive error ends the query
                int retry_cnt = 3;
                // Replies that are not acknowledgements each use up one attempt; after three of
                // them the loop ends and no callback is made.
                while (retry_cnt-- > 0) {
                    try {
                        DatagramPacket recv_packet = new DatagramPacket(buf, buf.length);
                        socket.receive(recv_packet);
                        String cmd_str = new String(recv_packet.getData(), 0, recv_packet.getLength());
                        // The sender's address, not the queried ip, is reported and used to start
                        // the sink.
                        String peer_ip = recv_packet.getAddress().getHostAddress();

                        String msg_type = parseCommand(cmd_str);
                        if (A2dpConstants.QUERY_SINK_ACK.equals(msg_type)) {
                            // These are this query's own fields, written on this worker thread and
                            // read later on the UI thread by SinkStartRunnable.
                            deviceName = getStringField(cmd_str, A2dpConstants.DEV_NAME_KEY);
                            deviceMac = getStringField(cmd_str, A2dpConstants.DEV_MAC_KEY);
                            boolean isServiceOn = getBooleanField(cmd_str, A2dpConstants.IS_SERVICE_ON_KEY);
                            // The sink starts only when the service is on and a MAC is present;
                            // the callback below runs in either case.
                            if (isServiceOn && (null != deviceMac)) {
                                // startSinkHelper runs on the UI thread, not on this worker
                                // thread.
                                activity.runOnUiThread(new SinkStartRunnable(this, peer_ip));
                            }

                            if (callback != null) {
                                callback.onStatusReceived(peer_ip, isServiceOn, deviceName, deviceMac);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        // On a timeout or any other failure inside the loop, the queried ip is
                        // reported as off, with no device name or MAC.
                        if (callback != null) {
                            callback.onStatusReceived(ip, false, null, null);
                        }
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        A2dpHelper getHelper() {
            return A2dpHelper.this;
        }
    }

    /**
     * Returns at once; the result arrives later through the callback on the query thread.
     */
    public void queryDevice(String ip) {
        new UdpQueryThread(ip, A2dpConstants.PORT).start();
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }
}
