/*
 * A dialog button listener whose onClick does nothing, so pressing the button leaves only the
 * dialog's own dismissal.
 */
package eshow.sender.listeners;

import android.content.DialogInterface;

import com.brinetix.sender.DeviceListActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public final DeviceListActivity activity;

    public NoOpDialogClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
