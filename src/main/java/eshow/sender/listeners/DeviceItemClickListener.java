/*
 * Handles a tap on a device row. It clears any stored PIN and records the row's PeerAddress as the
 * selected device. If the activity already has the window permission, it opens that device through
 * ServiceController. Otherwise it shows a dialog whose button hands off to
 * OpenSettingsDialogListener, which requests the permission.
 */
package eshow.sender.listeners;

import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.brinetix.sender.DeviceListActivity;
import com.example.MR.R;

import app.config2.AppState;
import app.control.ServiceController;
import app.model.PeerAddress;

public class DeviceItemClickListener implements View.OnClickListener {
    public final DeviceListActivity.DeviceAdapter adapter;
    public final int position;

    public DeviceItemClickListener(DeviceListActivity.DeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The PIN is reset on every row tap, so a PIN from an earlier connection is not reused.
        // PinCodeConfirmListener sets a new one when a PIN is submitted.
        AppState.PIN_CODE = null;
        DeviceListActivity.selectedDevice = (PeerAddress) adapter.getItem(position);
        DeviceListActivity activity = adapter.outer;
        if (activity.hasWindowPermission(activity)) {
            // A first open uses ACTION_OPEN_SECONDARY, while the PIN path uses ACTION_OPEN_DEVICE.
            ServiceController.getInstance().openDeviceActivity(DeviceListActivity.selectedDevice, AppState.ACTION_OPEN_SECONDARY);
        } else {
            // The dialog cannot be cancelled, so its only exit is the button that requests the
            // permission.
            AlertDialog dialog = new AlertDialog.Builder(adapter.outer)
                    .setTitle(adapter.outer.getResources().getString(R.string.open_window_permissions))
                    .setMessage(adapter.outer.getResources().getString(R.string.permission_content))
                    .setPositiveButton(adapter.outer.getResources().getString(R.string.open), new OpenSettingsDialogListener(this))
                    .setCancelable(false)
                    .create();
            dialog.show();
            // Alert dialog buttons exist only once the dialog is shown, so the colour is set after
            // show.
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(adapter.outer, R.color.head_color));
        }
    }
}
