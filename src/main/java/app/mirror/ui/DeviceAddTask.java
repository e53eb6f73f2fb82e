/*
 * Adds one server found by the broadcast search to DeviceRegistry and refreshes the device list.
 * It runs on the UI thread and is posted only when no DeviceListener is set.
 */
package app.mirror.ui;

import app.protocol.MirrorServerInfo;

public class DeviceAddTask implements Runnable {
    public final TvMirrorClient.BroadcastSearchThread owner;
    public final String host;
    public final String serverName;
    public final boolean requirePincode;

    public DeviceAddTask(TvMirrorClient.BroadcastSearchThread owner, String host, String serverName, boolean requirePincode) {
        this.owner = owner;
        this.host = host;
        this.serverName = serverName;
        this.requirePincode = requirePincode;
    }

    @Override
    public void run() {
        // Skipped entirely if the list dialog hasn't created the adapter yet, so the device is not
        // recorded at all.
        if (this.owner.outer.deviceAdapter != null) {
            DeviceRegistry.addDevice(new MirrorServerInfo(this.host, this.serverName, this.requirePincode));
            this.owner.outer.deviceAdapter.notifyDataSetChanged();
        }
    }
}
