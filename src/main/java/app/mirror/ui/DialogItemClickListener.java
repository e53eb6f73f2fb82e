/*
 * Handles a tap on a server in the device-picker dialog: it looks up the tapped entry in the
 * owner's adapter, then either opens a PIN prompt on the UI thread or connects straight away, and
 * finally cancels the dialog.
 */
package app.mirror.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.protocol.MirrorServerInfo;

public class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final TvMirrorClient owner;

    public final AlertDialog dialog;

    public DialogItemClickListener(TvMirrorClient owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object device = owner.deviceAdapter.getItem(position);
        // A null item leaves the method before the cancel call, so the dialog stays open.
        if (device == null) {
            return;
        }
        // The cast assumes the adapter holds only MirrorServerInfo entries; any other type throws
        // ClassCastException.
        MirrorServerInfo server = (MirrorServerInfo) device;
        String address = server.address;
        if (server.requirePinCode) {
            Activity activity = owner.activity;
            // With no activity, no PIN prompt is shown, but the dialog is still cancelled below.
            if (activity != null) {
                activity.runOnUiThread(new OpenPathTask(this, address));
            }
        } else {
            owner.connectDevice(address);
        }
        dialog.cancel();
    }
}
