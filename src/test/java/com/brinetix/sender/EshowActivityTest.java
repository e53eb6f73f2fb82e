/*
 * Checks the control screen opened while a cast is running: its grid, the recent address, the
 * blinking overlay dot, the resolution choice, the back key, Full view and Stop showing.
 * openWithCastRunning starts the receiver and a mirror TV, opens the screen through CastHost and
 * gives the main looper a second. tearDown stops both and clears AppState.ACTIVITIES, a static
 * list that would otherwise carry activities into the next test. What the screen sends is read
 * from receiver.commands, in the order it arrived.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.example.MR.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bluetooth.A2dpHelper;
import app.config2.AppPrefs;
import app.config2.AppState;
import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import app.overlay.PopPointView;
import app.popup.SettingsMenu;
import standin.tv.CastReceiver;
import standin.tv.MirrorServerTv;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class EshowActivityTest {
    final CastReceiver receiver = new CastReceiver(10000, false);
    /**
     * Running before the screen opens; the first test waits for a sixth grid item, the TV mirror
     * entry.
     */
    MirrorServerTv tv = new MirrorServerTv("Living room TV", null);
    EshowActivity activity;

    @Before
    public void openWithCastRunning() throws Exception {
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        receiver.start();
        tv.start();
        activity = CastHost.openControlScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        tv.stop();
        CastHost.close(receiver);
        AppState.ACTIVITIES.clear();
    }

    void tap(int position) {
        // Passes the position as the id as well; idling runs the work the click posts.
        activity.gridView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridMirrorItemOverlayFullViewAndResolution() throws Exception {
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            titles.add(activity.itemList.get(i).get("text"));
        }
        // The first five items come in this fixed order; Full view at index 4 and Stop showing at
        // 3 are tapped by those positions.
        assertEquals("[Media library, Hide app, Camera, Stop showing, Full view]", titles.toString());
        assertEquals("127.0.0.1", activity.recentIpText.getText().toString());
        // The sixth item arrives later than the first five, so it is waited for.
        Wait.until("the TV mirror item", () -> activity.itemList.size() == 6);
        assertEquals(activity.getString(R.string.btn_tvmirror_text_title), activity.itemList.get(5).get("text"));

        PopPointView dot = activity.pointView;
        assertNotNull(dot.view.getParent());
        int color = ((ColorDrawable) dot.dotView.getBackground()).getColor();
        // A quarter second later the dot's color has changed, showing it blinks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotEquals(color, ((ColorDrawable) dot.dotView.getBackground()).getColor());

        // Full view reaches the receiver as AppState.STATUS_STOPPED.
        tap(4);
        Wait.until("the stopped status", () -> receiver.commands.contains(AppState.STATUS_STOPPED));

        SettingsMenu.getInstance().showPopup(activity.settingButton, activity);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.setting_clarity).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        // After Cancel the stored dimension reads 1; choosing item 0 and confirming below makes it
        // 0.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppPrefs.getInstance().getVideoDimension());

        // Commands are counted first so the wait looks only at what is sent after the confirmed
        // change, command 0x13.
        int hostInfos = receiver.commands.size();
        popup.getContentView().findViewById(R.id.setting_clarity).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppPrefs.getInstance().getVideoDimension());
        Wait.until("the recording restarted", () -> receiver.commands.subList(hostInfos, receiver.commands.size()).contains(0x13));
    }

    @Test
    public void backKeepsTheCastEachFullViewReachesTheTvAndStopShowingEndsIt() throws Exception {
        // Kept because the screen sets a2dpHelper to null when it finishes, and its connection is
        // checked at the end.
        A2dpHelper helper = activity.a2dpHelper;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, pressed and released, leaves the screen open and the cast running.
        assertFalse(activity.isFinishing());
        // Full view tapped in quick succession: each request still reaches the TV.
        for (int i = 0; i < 20; i++) {
            // No idle between taps, so the requests queue up at once.
            activity.gridView.performItemClick(null, 4, 4);
        }
        tap(3);
        Wait.until("the stop status", () -> receiver.commands.contains(20));
        // Exactly 20 shows no request was dropped or merged.
        assertEquals(20, Collections.frequency(receiver.commands, AppState.STATUS_STOPPED));
        assertTrue(activity.isFinishing());
        assertNull(activity.a2dpHelper);
        // The helper's service connection must be unbound once the screen finishes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(helper.connection));
    }
}
