/*
 * Restarts device discovery by clearing the registry and refreshing the list, hiding the refresh
 * button for two seconds through RefreshShowTask, and then starting a broadcast search on the
 * mirror port.
 */
package app.mirror.ui;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {

    public final TvMirrorClient owner;
    public final View root;

    public RefreshClickListener(TvMirrorClient owner, View root) {
        this.owner = owner;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        DeviceRegistry.clearDevices();
        // The adapter is notified after the clear so that the list stops showing stale servers.
        owner.deviceAdapter.notifyDataSetChanged();

        root.findViewById(R.id.refresh).setVisibility(View.GONE);
        root.postDelayed(new RefreshShowTask(this), 2000L); // show the refresh button again after 2 seconds
        owner.new BroadcastSearchThread(NetConfig.MIRROR_PORT).start();
    }
}
