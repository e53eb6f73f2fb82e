/*
 * Removes a batch of devices from the activity's list and notifies the adapter. Unlike the add and
 * replace tasks, it neither re-sorts nor calls refreshState.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

import java.util.ArrayList;

public class DeviceListRemoveTask implements Runnable {
    public final ArrayList removed;
    public final DeviceListActivity.DiscoveryListener outer;

    public DeviceListRemoveTask(DeviceListActivity.DiscoveryListener outer, ArrayList removed) {
        this.outer = outer;
        this.removed = removed;
    }

    @Override
    public void run() {
        // removeAll drops every list entry equal to one in the batch and ignores batch entries
        // that are not listed.
        DeviceListActivity.getDeviceList(outer.outer).removeAll(removed);
        DeviceListActivity.getDeviceAdapter(outer.outer).notifyDataSetChanged();
    }
}
