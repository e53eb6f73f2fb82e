/*
 * Empties the activity's device list, notifies the adapter, and then refreshes the activity state.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

public class DeviceListClearTask implements Runnable {
    public final DeviceListActivity activity;

    public DeviceListClearTask(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null list skips only the clear step. The adapter notify and refreshState still run.
        if (DeviceListActivity.getDeviceList(activity) != null) {
            DeviceListActivity.getDeviceList(activity).clear();
        }
        DeviceListActivity.getDeviceAdapter(activity).notifyDataSetChanged();
        activity.refreshState();
    }
}
