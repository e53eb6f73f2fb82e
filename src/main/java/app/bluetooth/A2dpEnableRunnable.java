/*
 * Runnable that asks the given service's Bluetooth adapter to turn on when it is run.
 */
package app.bluetooth;

import com.brinetix.a2dphelper.A2dpControlService;

public class A2dpEnableRunnable implements Runnable {
    public final A2dpControlService service;

    public A2dpEnableRunnable(A2dpControlService service) {
        this.service = service;
    }

    public void run() {
        service.bluetoothAdapter.enable();
    }
}
