/*
 * Replaces the whole device list with a discovered set. It clears the list, copies in the set,
 * sorts by NameComparator, notifies the adapter and refreshes the activity state, in that order.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

import app.model.PeerAddress;
import app.popup.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DeviceListReplaceTask implements Runnable {
    public final HashSet devices;
    public final DeviceListActivity.DiscoveryListener outer;

    public DeviceListReplaceTask(DeviceListActivity.DiscoveryListener outer, HashSet devices) {
        this.outer = outer;
        this.devices = devices;
    }

    @Override
    public void run() {
        DeviceListActivity.getDeviceList(outer.outer).clear();
        // A HashSet has no order, so the sort that follows the copy fixes the display order. The
        // set also means no device appears twice.
        DeviceListActivity.getDeviceList(outer.outer).addAll(new ArrayList<PeerAddress>(devices));
        Collections.sort(DeviceListActivity.getDeviceList(outer.outer), new NameComparator());
        DeviceListActivity.getDeviceAdapter(outer.outer).notifyDataSetChanged();
        outer.outer.refreshState();
    }
}
