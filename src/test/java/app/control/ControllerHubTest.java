/*
 * A Robolectric test that opens the launcher with no Wi-Fi joined. It checks that the shown toast
 * carries the Wi-Fi status title, and that the Bonjour discovery has no callback and no pending
 * start message.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetix.sender.DeviceListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.discovery.BonjourDiscovery;
import app.host.CastHost;
import app.host.Wait;

@RunWith(RobolectricTestRunner.class)
public class ControllerHubTest {

    @After
    public void tearDown() throws Exception {
        // Ends the launcher, the service and the recording executor so the next test starts clean.
        CastHost.end();
    }

    @Test
    public void withoutWifiTheLauncherSaysSoAndDoesNotSearch() throws Exception {
        // No PhoneWifi.join follows the reset, so the launcher starts without Wi-Fi.
        CastHost.reset();
        DeviceListActivity launcher = CastHost.launch(new Intent());
        Wait.until("the status text", () -> ShadowToast.getLatestToast() != null);
        // The toast has a custom view whose first child is the status text.
        TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(launcher.getString(R.string.wifistatus_text_title), text.getText().toString());
        // A null callback and no queued MSG_START together show that discovery was neither started
        // nor scheduled.
        assertNull(BonjourDiscovery.getInstance().callback);
        assertFalse(BonjourDiscovery.getInstance().handler.hasMessages(BonjourDiscovery.MSG_START));
    }
}
