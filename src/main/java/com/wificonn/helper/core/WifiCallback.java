package com.wificonn.helper.core;

/** Outcome of one connection attempt; success and failure come from the connecting thread. */
public interface WifiCallback {

    void onStart(String ssid, String bssid);

    void onSuccess(String ssid, String password);

    /**
     * In ConfigConnectTask, code is the connector's lastError.
     */
    void onFailure(String ssid, String message, int code);
}
