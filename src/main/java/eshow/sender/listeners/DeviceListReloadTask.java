/*
 * A Runnable whose only step is refreshState on the activity, leaving the device list untouched.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

public class DeviceListReloadTask implements Runnable {
    public final DeviceListActivity activity;

    public DeviceListReloadTask(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshState();
    }
}
