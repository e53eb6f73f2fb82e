package standin.tv;

import java.net.InetAddress;

/**
 * Stand-in for the TV / receiver host that these machines lack (not part of the app): one program
 * that runs every receiver-side part on loopback. Each part is its own class with a port, start()
 * and stop(); tests start the parts they need in-process, the start command runs main().
 */
public class StandInTv {

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in TV running");
        Thread.currentThread().join();
    }

    /**
     * Starts every part on its default port; -Dtv.pin=NNNN makes the mirror server ask for a PIN,
     * and mDNS is announced on the test namespace's address (build/netns.sh) unless -Dtv.mdnsAddress.
     */
    public static void start() throws Exception {
        new CastReceiver(Integer.getInteger("tv.castPort", 10000), false).start();
        new A2dpSinkTv("StandInTv", "00:11:22:33:44:55").start();
        new WebUploadServer(WebUploadServer.PORT).start();
        new UpdateServer(UpdateServer.PORT, 148, "2.1.8", new java.io.File("target/resources.ap_")).start();
        new MirrorServerTv("StandInTv", System.getProperty("tv.pin")).start();
        new AudioSinkTv().start();
        new BonjourTv(InetAddress.getByName(System.getProperty("tv.mdnsAddress", "10.77.0.2")), "StandInTv",
                Integer.getInteger("tv.castPort", 10000)).start();
        new SearchResponder(System.getProperty("tv.wiredIp", "127.0.0.1"), "StandInTv_WIFI").start();
    }
}
