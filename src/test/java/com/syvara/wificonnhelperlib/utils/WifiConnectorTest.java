package com.syvara.wificonnhelperlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.wificonn.helper.core.WifiCallback;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.host.PhoneWifi;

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
        PhoneWifi.joinWhenAwaited(connector, ssid);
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
