/*
 * Runs when a PIN is submitted. It stores the value in AppState.PIN_CODE and opens the selected
 * device with ACTION_OPEN_DEVICE, not the secondary action used when a row is first tapped.
 */
package eshow.sender.listeners;

import android.support.v7.app.AlertDialog;

import com.brinetix.sender.DeviceListActivity;
import com.brinetix.tvmirrorclient.PinCodeInputDialog;

import app.config2.AppState;
import app.control.ServiceController;

public class PinCodeConfirmListener implements PinCodeInputDialog.OnSubmitListener {
    public final DeviceListActivity.PinRequestHandler holder;

    public PinCodeConfirmListener(DeviceListActivity.PinRequestHandler holder) {
        this.holder = holder;
    }

    @Override
    public boolean onSubmit(AlertDialog dialog, String value) {
        // The entered PIN is passed through PIN_CODE to the connection using request type 5.
        AppState.PIN_CODE = value;
        // selectedDevice must already have been set, by a row tap or by manual IP entry, before
        // this submit runs.
        ServiceController.getInstance().openDeviceActivity(DeviceListActivity.selectedDevice, AppState.ACTION_OPEN_DEVICE);
        return true;
    }
}
