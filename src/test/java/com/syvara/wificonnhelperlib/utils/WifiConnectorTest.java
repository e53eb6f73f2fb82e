package com.syvara.wificonnhelperlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.wificonn.helper.core.WifiCallback;

import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import app.host.Wait;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    volatile String result;
    Context app;
    WifiConnector connector;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiConnector.setConnecting(false);
        connector = WifiConnector.create(app);
        connector.setTargetSsid("TV_RECV");
        connector.setPassword("12345678");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"TV_RECV\"";
        connector.setWifiConfiguration(config).saveExistingNetwork();
        connector.connectWithConfiguration(new Callback());
    }

    /** Once the connector waits, broadcasts that Wi-Fi is connected to the given network. */
    void connectTo(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Wait.until("the connector's wait", () -> {
            connector.lock.lock();
            try {
                return ((ReentrantLock) connector.lock).hasWaiters(connector.connectedCondition);
            } finally {
                connector.lock.unlock();
            }
        });
        app.sendBroadcast(connected);
        long end = System.currentTimeMillis() + 20000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertFalse(WifiConnector.isConnecting);
    }

    @Test
    public void configurationSucceedsWhenItsSsidIsConnected() throws Exception {
        connectTo("TV_RECV");
        assertEquals("success \"TV_RECV\" 12345678", result);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(connector.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void anotherNetworkFailsAfterTheWait() throws Exception {
        connectTo("Neighbour");
        assertEquals("failure \"TV_RECV\"", result);
    }

    class Callback implements WifiCallback {
        public void onStart(String ssid, String bssid) {
        }

        public void onSuccess(String ssid, String password) {
            result = "success " + ssid + " " + password;
        }

        public void onFailure(String ssid, String message, int code) {
            result = "failure " + ssid;
        }
    }
}
