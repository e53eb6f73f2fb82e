package eshow.sender.listeners;

import com.brinetix.sender.EshowActivity;

import app.model.PeerAddress;

/**
 * Connects to a device.
 */
public class EshowConnectTask implements Runnable {
    public final EshowActivity activity;
    public final PeerAddress device;

    public EshowConnectTask(EshowActivity activity, PeerAddress device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        // Asks the TV at the device's host whether it offers an A2DP sink.
        EshowActivity.getA2dpHelper(activity).queryDevice(device.host);
    }
}
