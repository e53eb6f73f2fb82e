package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brinetix.sender.DeviceListActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.host.CastHost;
import app.host.PhoneWifi;
import app.model.PeerAddress;
import standin.tv.StandInTv;

/**
 * The start (build/start.sh), not a test: the app as a phone runs it, under Robolectric, with the
 * stand-in TV of stubs/ on this machine. It launches the manifest's launcher activity, waits for
 * discovery, prints the receivers listed and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Not a test, so nothing is asserted; it only prints the receivers it finds and saves a
     * screenshot.
     */
    @Test
    public void start() throws Exception {
        StandInTv.start();
        Application app = RuntimeEnvironment.getApplication();
        // The phone's part: Wi-Fi connected, with its gateway at 127.0.0.1, and the service that
        // the launcher starts created as the system creates it.
        PhoneWifi.join("Home_WIFI");
        DeviceListActivity activity = CastHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Sixty rounds of a real 100 ms sleep plus 100 ms of main-looper time give about 6 s of
        // each. Background discovery threads need the wall time, and their posted results need the
        // looper.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (Object device : DeviceListActivity.getDeviceList(activity)) {
            System.out.println("receiver: " + ((PeerAddress) device).name + " " + ((PeerAddress) device).host);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is 0, so the decor view must already be
        // laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream fails if target/ does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
