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
        // Reads the device fields of the query that got this reply, so an overlapping query to
        // another peer cannot mix its name or MAC in.
        helper.startSinkHelper(thread.deviceMac, thread.deviceName, ip);
    }
}
