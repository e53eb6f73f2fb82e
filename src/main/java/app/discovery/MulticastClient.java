/*
 * Finds devices with a UDP multicast query. startSearch acquires a multicast lock, creates a
 * socket on PORT and joins the group, then starts a UdpReceiver thread listening on that socket
 * and a UdpSender thread that sends one JSON search request to the group. Both threads read the
 * public fields socket, group and multicastLock, which is why startSearch sets them before
 * starting the threads. If creating the socket fails, the threads still start: the receiver ends
 * at once on the null socket, and the sender's error is printed.
 */
package app.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONObject;

import app.config2.AppState;
import app.listener.DiscoveryCallback;

public class MulticastClient {

    public final String GROUP_ADDRESS = "224.0.1.2";
    public final int PORT = 50000;
    public MulticastSocket socket;
    public InetAddress group;
    public WifiManager wifiManager;
    public WifiManager.MulticastLock multicastLock;
    public static MulticastClient instance;

    public MulticastClient() {
    }

    public static MulticastSocket getSocket(MulticastClient client) {
        return client.socket;
    }

    public static String getPayload(MulticastClient client) throws Exception {
        return client.getSearchPayload();
    }

    public static InetAddress getGroup(MulticastClient client) {
        return client.group;
    }

    public static MulticastClient getInstance() {
        if (instance == null) {
            instance = new MulticastClient();
        }
        return instance;
    }

    /**
     * Builds the request as a JSON object with four fields, with Odm_Name taken from the app name;
     * the receiver accepts replies whose MsgName is SearchDeviceAck.
     */
    private String getSearchPayload() throws Exception {
        String serial = AppState.getAppName();
        JSONObject object = new JSONObject();
        object.put("MsgName", "SearchDevice");
        object.put("Device_Type", "DeviceManagerSoftware");
        object.put("Odm_Name", serial);
        object.put("Product_Id", "ACMECO");
        return object.toString();
    }

    /**
     * Each call creates a new lock and socket; the lock is released by UdpSender after its single
     * send.
     */
    public void startSearch(DiscoveryCallback discoveryCallback) {

        wifiManager = (WifiManager) MediaService.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("Device");
        multicastLock.acquire();

        try {
            group = InetAddress.getByName(GROUP_ADDRESS);
            socket = new MulticastSocket(PORT);
            socket.joinGroup(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new UdpReceiver(this, discoveryCallback)).start();
        new Thread(new UdpSender(this)).start();
    }

}
