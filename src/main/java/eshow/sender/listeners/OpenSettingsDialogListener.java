/*
 * The button listener of the window permission dialog from DeviceItemClickListener. It reaches the
 * activity through the owner's adapter and asks it to request the window permission.
 */
package eshow.sender.listeners;

import android.content.DialogInterface;

import com.brinetix.sender.DeviceListActivity;

public class OpenSettingsDialogListener implements DialogInterface.OnClickListener {
    public final DeviceItemClickListener owner;

    public OpenSettingsDialogListener(DeviceItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceListActivity.requestWindowPermission(owner.adapter.outer);
    }
}
