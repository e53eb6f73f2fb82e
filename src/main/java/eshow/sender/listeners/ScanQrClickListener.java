/*
 * Starts the QR code scanner screen for a result, using request code 111. The device list activity
 * must check for that same code when the result comes back.
 */
package eshow.sender.listeners;

import android.content.Intent;
import android.view.View;

import com.brinetix.sender.DeviceListActivity;
import com.xuexiang.xqrcode.ui.CaptureActivity;

public class ScanQrClickListener implements View.OnClickListener {
    public final DeviceListActivity activity;

    public ScanQrClickListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(DeviceListActivity.getContext(activity), CaptureActivity.class), 111);
    }
}
