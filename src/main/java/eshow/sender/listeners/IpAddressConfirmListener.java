/*
 * Handles the confirm button of a manual IP entry dialog. It checks the typed text, then builds a
 * PeerAddress from it and opens that device the same way a tapped list row does.
 */
package eshow.sender.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.brinetix.sender.DeviceListActivity;
import com.example.MR.R;

import app.log.StringUtils;
import app.config2.AppState;
import app.control.ServiceController;
import app.model.PeerAddress;
import app.popup.ChannelUtil;
import app.popup.ToastUtil;

public class IpAddressConfirmListener implements DialogInterface.OnClickListener {
    public final EditText inputText;
    public final DeviceListActivity activity;

    public IpAddressConfirmListener(DeviceListActivity activity, EditText inputText) {
        this.activity = activity;
        this.inputText = inputText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String ip = String.valueOf(inputText.getText());
        if (TextUtils.isEmpty(ip)) {
            ToastUtil.showToast(activity.getResources().getString(R.string.ip_match_null), activity);
        } else if (DeviceListActivity.countOccurrences(ip, ".") != 3) {
            ToastUtil.showToast(activity.getResources().getString(R.string.ip_match_rule), activity);
        } else {
            String channel = ChannelUtil.getChannel(DeviceListActivity.getContext(activity));
            // TextUtils.isEmpty treats both null and empty as empty. A channel value is therefore
            // passed to concatStrings with _RECV, and without one the key is Eshow_RECV.
            String key = !TextUtils.isEmpty(channel) ? StringUtils.concatStrings(channel, "_RECV")
                    : "Eshow_RECV";
            DeviceListActivity.selectedDevice = new PeerAddress(ip, key);
            // Clearing the PIN code means this manual-address connection carries no PIN value.
            AppState.PIN_CODE = null;
            // This uses the same secondary open action as a tapped device row.
            ServiceController.getInstance().openDeviceActivity(DeviceListActivity.selectedDevice, AppState.ACTION_OPEN_SECONDARY);
        }
    }
}
