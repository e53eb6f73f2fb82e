package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

/**
 * Scans for Wi-Fi networks and reads the saved ones off the main thread when the screen starts.
 */
public class WifiInitRunnable implements Runnable {
    public final DeviceListActivity activity;

    public WifiInitRunnable(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceListActivity.getWifiAdmin(activity).refreshScanResults();
    }
}
