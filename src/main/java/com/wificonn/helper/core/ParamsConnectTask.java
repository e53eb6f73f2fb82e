package com.wificonn.helper.core;

import com.syvara.wificonnhelperlib.utils.WifiConnector;

/** Builds and saves a configuration from the connector's scan result and password, then waits. */
public class ParamsConnectTask extends ConfigConnectTask {

    public ParamsConnectTask(WifiConnector connector, WifiCallback callback) {
        super(connector, callback);
    }

    /**
     * This waits on wifiParams, so connector.wifiParams must be set before this task runs.
     */
    @Override
    public boolean await() {
        return WifiConnector.awaitParams(connector);
    }

    @Override
    public String ssid() {
        return connector.wifiParams.getScanResult().SSID;
    }

    @Override
    public String password() {
        return connector.wifiParams.getPassword();
    }
}
