package app.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits for work on other threads while running the main looper, which Robolectric pauses; its
 * clock advances as real time passes, so delays on the main thread keep their length against
 * the stand-ins' replies.
 */
public class Wait {

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long last = System.currentTimeMillis();
        // Fails after 20 s of real time.
        long end = last + 20000;
        while (!condition.call()) {
            // The limit is checked before each sleep; a condition already true returns at once,
            // without idling the looper.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            // Advances the looper by the real time elapsed. For example, 12 ms since the last pass
            // gives idleFor(12 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }
}
