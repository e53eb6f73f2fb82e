package com.wificonn.helper.core;

/** A network's security as read from its scan capabilities. */
public enum SecurityType {
    WEP, WPA2, OPEN
}
