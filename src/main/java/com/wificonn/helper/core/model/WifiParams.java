package com.wificonn.helper.core.model;

import android.net.wifi.ScanResult;

/** The scanned network to join and its password. */
public class WifiParams {
    /**
     * scanResult must be set before a ParamsConnectTask reports its outcome.
     */
    public ScanResult scanResult;
    public String password;

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getPassword() {
        return password;
    }
}
