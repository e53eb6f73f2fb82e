package com.wificonn.helper.core;

import com.syvara.wificonnhelperlib.utils.WifiConnector;

/**
 * Enables the connector's configuration, waits for the connected broadcast with its state
 * receiver registered, reports the outcome and clears the connecting flag.
 */
public class ConfigConnectTask implements Runnable {
    public final WifiConnector connector;
    public final WifiCallback callback;

    public ConfigConnectTask(WifiConnector connector, WifiCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The receiver is registered before the wait, so the connected broadcast cannot come
        // before anyone listens.
        WifiConnector.registerReceiver(connector);
        boolean connected = await();
        // Unregistering and clearing the flag happen on both outcomes, before either callback
        // runs.
        connector.unregisterStateReceiver();
        WifiConnector.setConnecting(false);
        if (connected) {
            callback.onSuccess(ssid(), password());
        } else {
            callback.onFailure(ssid(), "not connected", connector.lastError);
        }
    }

    /**
     * Subclasses override this to wait on a different source.
     */
    public boolean await() {
        return WifiConnector.awaitConfiguration(connector);
    }

    public String ssid() {
        return connector.wifiConfiguration.SSID;
    }

    public String password() {
        return connector.password;
    }
}
