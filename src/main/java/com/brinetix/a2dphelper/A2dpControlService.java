/*
 * Bound service that owns the floating button and drives the A2DP connection to one target device.
 * A client binds through LocalBinder and calls start with the target address, name and a host
 * address; start registers a receiver for adapter state changes and either requests the A2DP
 * profile proxy at once or, when the adapter is off, runs a runnable on a new thread. Helper
 * classes call back through the static methods to store the proxy, connect a device and request
 * the proxy once the adapter is on, and onProfileReady then shows the button. Button clicks come
 * back through ItemClickHandler; connecting also sends a JSON command over UDP to the host.
 */
package com.brinetix.a2dphelper;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;

import app.bluetooth.A2dpConstants;
import app.bluetooth.A2dpEnableRunnable;
import app.bluetooth.A2dpProfileListener;
import app.bluetooth.helper.BluetoothBondHelper;
import app.bluetooth.BluetoothStateReceiver;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class A2dpControlService extends Service {

    public String tag = "A2dpControlService";
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; connectProfile and onDestroy
     * check for that.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Null until a helper class stores the proxy through setA2dp; the connection and state queries
     * use it.
     */
    public BluetoothA2dp a2dpProfile;
    /**
     * Set by findTargetDevice once the target appears in the bonded list; onDestroy disconnects
     * it.
     */
    public BluetoothDevice targetDevice = null;
    /**
     * Stored upper-cased by start; findTargetDevice compares it without regard to case.
     */
    public String targetAddress;
    public String targetName;
    /**
     * Destination of the UDP connect command sent by connectA2dp.
     */
    public String hostAddress;
    public A2DPHelperFloatView floatView;

    public boolean adapterReady = false;
    public Context appContext;
    /**
     * Guards unregisterReceiver in onDestroy, since unregistering a receiver that was never
     * registered throws.
     */
    public boolean receiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The float view and its window are created here, hidden, before start is called;
        // onProfileReady shows it.
        floatView = new A2DPHelperFloatView(this);
        floatView.setOnFloatViewItemClickListen(new ItemClickHandler());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onDestroy() {
        // Tears down in order: float view and window, state receiver, A2DP link to the target,
        // then the profile proxy.
        super.onDestroy();
        destroyFloatView();
        if (receiverRegistered == true) {
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        if (targetDevice != null) {
            disconnectA2dp(targetDevice);
            targetDevice = null;
        }
        if (bluetoothAdapter != null && a2dpProfile != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
        }
    }

    private void initAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    private void connectProfile() {
        // Returns without a request when there is no adapter or it is off; the proxy arrives
        // asynchronously through A2dpProfileListener.
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled() == false) {
            return;
        }
        initAdapter();
        bluetoothAdapter.getProfileProxy(this, new A2dpProfileListener(this), BluetoothProfile.A2DP);
    }

    public class LocalBinder extends Binder {
        public A2dpControlService getService() {
            return A2dpControlService.this;
        }
    }

    class ItemClickHandler implements A2DPHelperFloatView.FloatViewItemClickListener {
        @Override
        public int getBondState() {
            if (findTargetDevice()) {
                int state = a2dpProfile.getConnectionState(targetDevice);
                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    return 2;
                } else {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public void onItemClick(int what) {
            switch (what) {
                case 2:
                    disconnectA2dp(targetDevice);
                    break;
                case 1:
                    connectA2dp(targetDevice);
                    break;
                case 0: {
                    //open bluetooth settings interface
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            }
        }

    }

    //find target in paired list
    private boolean findTargetDevice() {
        // Linear scan of the bonded devices; targetAddress must already be set by start. When
        // nothing matches, targetDevice keeps its earlier value.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        Iterator<BluetoothDevice> it = devices.iterator();// cycle iterate
        while (it.hasNext()) {
            BluetoothDevice bondedDevice = it.next();
            String uaddr = bondedDevice.getAddress();
            if (targetAddress.equalsIgnoreCase(uaddr)) {
                targetDevice = bondedDevice;
                return true;
            }
        }
        return false;
    }

    private boolean createBond(String strDevAddr) {
        // Builds a device object for the address and hands it to BluetoothBondHelper; any
        // exception is printed and reported as false.
        BluetoothDevice deviceObj = bluetoothAdapter.getRemoteDevice(strDevAddr);
        String buf = "attemp to bond:[" + deviceObj.getName() + "]";
        try {
            return BluetoothBondHelper.createBond(deviceObj.getClass(), deviceObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showFloatView() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public void destroyFloatView() {
        if (floatView != null) {
            floatView.destroy();
        }
        // Set to null so later show and hide calls are skipped.
        floatView = null;
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    /**
     * Hides the floating button; unbinding and stopping the service do the rest of the teardown.
     */
    public void stopSinkHelper() {
        hideFloatView();
    }

    /**
     * Marks the adapter as ready and reveals the floating button.
     */
    public void onProfileReady() {
        adapterReady = true;
        showFloatView();
    }

    public static void setA2dp(A2dpControlService service, BluetoothA2dp proxy) {
        service.a2dpProfile = proxy;
    }

    public static boolean hasPendingDevice(A2dpControlService service) {
        return service.targetDevice != null;
    }

    public static void connectDevice(A2dpControlService service, BluetoothDevice device) {
        service.connectA2dp(device);
    }

    public static void onAdapterEnabled(A2dpControlService service) {
        service.connectProfile();
    }

    public void start(String strDestAddress, String strDestName, String strHostAddress) {
        // Registers the state receiver and sets receiverRegistered; the adapter's current state
        // decides between requesting the proxy now and enabling the adapter first.
        targetAddress = strDestAddress.toUpperCase();
        targetName = strDestName;
        hostAddress = strHostAddress;
        if (floatView != null) {
            floatView.setDevName(targetName);
        }
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
        if (bluetoothAdapter.isEnabled()) {
            connectProfile();
        } else {
            new Thread(new A2dpEnableRunnable(this)).start();
        }
    }

    public void sendConnectCommand(String sinkHost) {
        // Each call sends from a new thread so the network work stays off the caller's thread; the
        // target address goes in as the device MAC.
        new UdpSendThread(sinkHost, A2dpConstants.PORT, targetAddress).start();
    }

    /**
     * Produces a JSON object with cmd set to connect-a2dp-sink-cmd and dev_mac set to the given
     * address; returns null if building it throws JSONException.
     */
    private String buildConnectRequest(String targetAddress) {
        String data = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "connect-a2dp-sink-cmd");
            obj.put("dev_mac", targetAddress);
            data = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private class UdpSendThread extends Thread {
        public String host;
        public int port;
        public String mac;

        public UdpSendThread(String dest, int port, String mac) {
            this.host = dest;
            this.port = port;
            this.mac = mac;
        }

        @Override
        public void run() {
            super.run();
            String msg_str = buildConnectRequest(mac);
            // 创建套接字,使用随机端口
            try (DatagramSocket socket = new DatagramSocket()) {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] request = msg_str.getBytes();
                // 设置发往服务器端的数据包 // 数据、长度、服务器地址、服务器端口
                DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName(host), port);
                // 发送数据
                socket.send(packet);
                //接收服务器端响应的数据
                socket.setSoTimeout(2000);

                // 最多接收3个响应，超时或出错即停止
                int max = 3;
                // The post-decrement runs the loop for max values 3, 2 and 1, so at most three
                // replies are read.
                while (max-- > 0) {
                    try {
                        byte[] buf = new byte[1024];
                        // 接受服务器端传回的数据包
                        DatagramPacket backPacket = new DatagramPacket(buf, buf.length);
                        socket.receive(backPacket);//接收到服务器端的数据
                        // 读取服务器端传回的数据
                        String backStr = new String(backPacket.getData(), 0, backPacket.getLength());
                        // 解析cmd指令
                        String cmd = parseCommand(backStr);
                    } catch (Exception e) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cmd field of a JSON reply, or null when the text is not JSON or has no cmd key.
     */
    private String parseCommand(String stringData) {
        String cmd;
        try {
            JSONObject obj = new JSONObject(stringData);
            cmd = obj.getString("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
            cmd = null;
        }
        return cmd;
    }

    // monitor bluetooth system
    public final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);

    /**
     * Skips a device that is already connected; otherwise sends the UDP command to the host first
     * and then calls the proxy's connect method, looked up by reflection. Any exception, including
     * a null proxy, is printed and ignored.
     */
    private void connectA2dp(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }
        try {
            int state = a2dpProfile.getConnectionState(bluetoothDevice);
            if (state == BluetoothA2dp.STATE_CONNECTED) {
                return;
            }
            sendConnectCommand(hostAddress);
            Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            connect.invoke(a2dpProfile, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the proxy's disconnect method through reflection; failures are printed and ignored.
     */
    private void disconnectA2dp(BluetoothDevice bluetoothDevice) {
        try {
            Method disconnect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            disconnect.invoke(a2dpProfile, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
