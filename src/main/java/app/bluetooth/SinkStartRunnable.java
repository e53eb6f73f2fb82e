package app.bluetooth;

public class SinkStartRunnable implements Runnable {
    public final A2dpHelper.UdpQueryThread thread;
    public final String ip;

    public SinkStartRunnable(A2dpHelper.UdpQueryThread thread, String ip) {
        this.thread = thread;
        this.ip = ip;
    }

    @Override
    public void run() {
        A2dpHelper helper = thread.getHelper();
        // Reads the helper's current device fields, which a later reply may already have
        // overwritten.
        helper.startSinkHelper(helper.deviceMac, helper.deviceName, ip);
    }
}
