/*
 * Adds one discovered device to the activity's device list, as a Runnable built by the discovery
 * listener. After adding, it re-sorts the list with NameComparator and refreshes the adapter.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

import app.model.PeerAddress;
import app.popup.NameComparator;

import java.util.Collections;

public class DeviceListAddTask implements Runnable {
    public final PeerAddress device;
    public final DeviceListActivity.DiscoveryListener outer;

    public DeviceListAddTask(DeviceListActivity.DiscoveryListener outer, PeerAddress device) {
        this.outer = outer;
        this.device = device;
    }

    @Override
    public void run() {
        DeviceListActivity activity = outer.outer;
        // The contains check relies on PeerAddress equality. A device that is already listed makes
        // the whole task do nothing, including the adapter refresh.
        if (!DeviceListActivity.getDeviceList(activity).contains(device)) {
            DeviceListActivity.getDeviceList(outer.outer).add(device);
            Collections.sort(DeviceListActivity.getDeviceList(outer.outer), new NameComparator());
            DeviceListActivity.getDeviceAdapter(outer.outer).notifyDataSetChanged();
        }
    }
}
