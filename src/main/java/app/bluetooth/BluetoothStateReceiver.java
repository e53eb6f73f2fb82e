/*
 * Reacts to Bluetooth adapter state broadcasts. On STATE_ON it notifies the service, and on
 * STATE_OFF it clears the service's A2DP proxy.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinetix.a2dphelper.A2dpControlService;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public final A2dpControlService service;

    public BluetoothStateReceiver(A2dpControlService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches neither branch, so other states such as turning
        // on or turning off are ignored.
        int cur_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        if (BluetoothAdapter.STATE_ON == cur_state) {
            A2dpControlService.onAdapterEnabled(this.service);
        } else if (BluetoothAdapter.STATE_OFF == cur_state) {
            A2dpControlService.setA2dp(this.service, null);
        }
    }
}
