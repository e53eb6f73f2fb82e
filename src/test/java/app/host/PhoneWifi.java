package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syvara.wificonnhelperlib.utils.WifiConnector;

import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's Wi-Fi in Robolectric: joined networks, with the phone's gateway at 127.0.0.1. */
public class PhoneWifi {

    static NetworkInfo connected() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
    }

    /** Connected to ssid, at 127.0.0.5, so the probe of the gateway (x.x.x.1) goes to 127.0.0.1. */
    public static void join(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connected();
        // Both slots are set because the app may ask for the Wi-Fi network by its type or for
        // whichever network is active.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Once the connector waits for its network, the phone joins ssid and says so. */
    public static void joinWhenAwaited(WifiConnector connector, String ssid) throws Exception {
        Wait.until("the connector's wait", () -> {
            // ReentrantLock.hasWaiters throws unless the caller holds the lock, so the check takes
            // the lock and releases it in finally.
            connector.lock.lock();
            try {
                return ((ReentrantLock) connector.lock).hasWaiters(connector.connectedCondition);
            } finally {
                connector.lock.unlock();
            }
        });
        // The services are updated before the broadcast, so a receiver that reads them on the
        // broadcast already sees the network joined.
        join(ssid);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected()));
    }
}
