/*
 * Receives the A2DP profile proxy, stores it in the service, connects a pending target device if
 * one exists, and then tells the service that the profile is ready.
 */
package app.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;

import com.brinetix.a2dphelper.A2dpControlService;

public class A2dpProfileListener implements BluetoothProfile.ServiceListener {
    public final A2dpControlService service;

    public A2dpProfileListener(A2dpControlService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(final int i, final BluetoothProfile bluetoothProfile) {
        // The proxy is stored first, so the pending connect and onProfileReady both run with it
        // already set.
        A2dpControlService.setA2dp(service, (BluetoothA2dp) bluetoothProfile);
        if (A2dpControlService.hasPendingDevice(service)) {
            A2dpControlService.connectDevice(service, service.targetDevice);
        }
        // Runs with or without a pending device, after any pending connect.
        service.onProfileReady();
    }

    @Override
    public void onServiceDisconnected(final int i) {
    }
}
