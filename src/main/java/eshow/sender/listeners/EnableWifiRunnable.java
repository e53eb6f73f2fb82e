package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

/**
 * Turns Wi-Fi on off the main thread, before a scanned or linked receiver's network is joined.
 */
public class EnableWifiRunnable implements Runnable {
    public final DeviceListActivity activity;

    public EnableWifiRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceListActivity.getWifiAdmin(activity).enableWifi();
    }
}
