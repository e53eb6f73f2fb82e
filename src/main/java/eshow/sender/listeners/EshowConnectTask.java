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
        // Connects the TV session to the device's host.
        EshowActivity.getTvSession(activity).connect(device.host);
    }
}
