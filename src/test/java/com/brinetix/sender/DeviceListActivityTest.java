/*
 * Exercises the device list screen: finding receivers by mDNS, by multicast answer and through the
 * gateway, typed addresses with a PIN, QR codes and cast links, and the overlay permission detour.
 * Each test starts after CastHost.reset() with the phone on Home_WIFI and the shared CastReceiver
 * listening; tearDown closes it through CastHost. castsTo() checks a connection by reading the
 * ServiceActivity intent the app started, accepting screen capture and waiting for the receiver's
 * handshake. opensEshowActivity() then checks that the control screen got
 * DeviceListActivity.selectedDevice, a static field the list sets when a device is chosen.
 */
package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.MR.R;
import com.peldazo.eshowmedia.service.ServiceActivity;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config2.AppState;
import app.control.ServiceController;
import app.discovery.BonjourDiscovery;
import app.host.CastHost;
import app.host.PhoneWifi;
import app.host.QrPicture;
import app.host.ShadowProjectionManager;
import app.host.Wait;
import app.model.PeerAddress;
import app.popup.UrlUtil;
import standin.tv.BonjourTv;
import standin.tv.CastReceiver;
import standin.tv.SearchResponder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProjectionManager.class)
public class DeviceListActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final CastReceiver receiver = new CastReceiver(10000, false);
    /**
     * Set by launch(); listed() and the helpers read it, so launch() must run first.
     */
    DeviceListActivity activity;

    @Before
    public void setUp() throws Exception {
        CastHost.reset();
        PhoneWifi.join("Home_WIFI");
        receiver.start();
    }

    @After
    public void tearDown() throws Exception {
        CastHost.close(receiver);
    }

    DeviceListActivity launch(Intent intent) {
        activity = CastHost.launch(intent);
        return activity;
    }

    /**
     * Names keep the list's order, so comparing with a fixed list checks both the entries and
     * their sort.
     */
    List<String> listed() {
        List<String> names = new ArrayList<>();
        for (PeerAddress device : activity.devices) {
            names.add(device.name);
        }
        return names;
    }

    /** The app opened ServiceActivity to cast to host; the user allows the capture. */
    void castsTo(String host) throws Exception {
        Intent cast = CastHost.started(ServiceActivity.class);
        // The deviceModel extra carries the chosen PeerAddress; its host must be the one the test
        // expects.
        assertEquals(host, ((PeerAddress) cast.getSerializableExtra("deviceModel")).host);
        CastHost.acceptCapture(cast);
        // The receiver raises handshake once the capture session reaches it.
        Wait.until("the handshake", () -> receiver.handshake);
    }

    void opensEshowActivity() throws Exception {
        // Compared with equals, so the control screen must receive a device equal to the one the
        // list selected.
        assertEquals(DeviceListActivity.selectedDevice, CastHost.started(EshowActivity.class).getSerializableExtra("deviceModel"));
    }

    @Test
    public void listsMdnsMulticastAndGatewayReceiversOnceSortedUntilConnectivityIsLost() throws Exception {
        // A resolved mDNS receiver replaces the list, so it is found first, alone; the gateway
        // and the multicast receiver answer the rescan, once the first search is over.
        receiver.stop();
        BonjourTv mdns = new BonjourTv(InetAddress.getByName("10.77.0.2"), "Living room", 10000);
        mdns.start();
        launch(new Intent());
        Wait.until("the mDNS receiver", () -> listed().contains("Living room"));
        // Waiting for jmDNS to become null means the first search is over before the rescan
        // starts.
        Wait.until("the end of the search", () -> BonjourDiscovery.getInstance().jmDNS == null);
        mdns.stop();
        CastReceiver gateway = new CastReceiver(10000, false);
        gateway.start();
        SearchResponder multicast = new SearchResponder("127.0.0.9", "Hall_WIFI");
        multicast.start();
        try {
            activity.findViewById(R.id.bn_scan_id).performClick();
            Wait.until("three receivers", () -> activity.devices.size() >= 3);
            // Two more seconds of main-looper time let any late answer land, so the exact check
            // below would catch a duplicate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Expected order: the gateway receiver (app name plus "_RECV"), then Hall_WIFI, then
            // Living room.
            assertEquals(Arrays.asList(AppState.getAppName() + "_RECV", "Hall_WIFI", "Living room"), listed());

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network plus a CONNECTIVITY_ACTION broadcast stands for a lost connection;
            // once the looper idles, the list must be empty.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, activity.devices.size());
        } finally {
            // In finally so both extra servers stop even when an assertion fails; tearDown closes
            // only the shared receiver.
            gateway.stop();
            multicast.stop();
        }
    }

    @Test
    public void anAnswerAfterAPacketThatIsNoJsonIsListed() throws Exception {
        launch(new Intent());
        // Another device's datagrams, no JSON, come before a receiver's answer to the search.
        try (MulticastSocket lan = new MulticastSocket()) {
            // Two plain "hello" datagrams come before a valid SearchDeviceAck; the listener has to
            // skip them and still list Hall_WIFI.
            for (String text : new String[] {"hello", "hello", "{\"MsgName\":\"SearchDeviceAck\",\"Wired_IpAddr\":\"127.0.0.9\",\"Wifi_SSID\":\"Hall_WIFI\"}"}) {
                lan.send(new DatagramPacket(text.getBytes(), text.length(), InetAddress.getByName("224.0.1.2"), SearchResponder.PORT));
            }
        }
        Wait.until("the receiver that answered", () -> listed().contains("Hall_WIFI"));
    }

    @Test
    public void tapAsksForOverlayPermissionThenCasts() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies drawing over other apps, so tapping a device must first ask for that
        // permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        launch(new Intent());
        // Exactly one entry, the gateway receiver, since nothing else answers in this test.
        Wait.until("the gateway receiver", () -> activity.devices.size() == 1);
        // getView(0) builds the first row; clicking it stands for the user's tap on that device.
        activity.deviceAdapter.getView(0, null, activity.deviceListView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The app opens the overlay settings for a result, not as a plain start.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", ask.intent.getAction());

        // The user allows it in the system's settings, which answer RESULT_CANCELED; the cast goes on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED, so the cast can go on only because the app checks
        // the mode again.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        castsTo("127.0.0.1");
        opensEshowActivity();
    }

    /**
     * Opens the IP entry dialog, types text, confirms and returns the toast that follows.
     */
    String confirmIp(String text) {
        activity.findViewById(R.id.iv_ip_enter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_setting_printer_edit_info_ip)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast's text is read from the first child of its view.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void typedAddressIsCheckedAndACodeAskedForReachesTheReceiver() throws Exception {
        launch(new Intent());
        // An empty entry gets ip_match_null; "1.2.3", with only three parts, gets ip_match_rule.
        assertEquals(activity.getString(R.string.ip_match_null), confirmIp(""));
        assertEquals(activity.getString(R.string.ip_match_rule), confirmIp("1.2.3"));
        // Set after the format checks, so only the real connection meets the PIN demand.
        receiver.requiredPin = "1234";
        confirmIp("127.0.0.1");
        // A typed address selects a device named Eshow_RECV.
        assertEquals("Eshow_RECV", DeviceListActivity.selectedDevice.name);
        castsTo("127.0.0.1");

        // The PIN dialog is a support-library AlertDialog, which tells it apart from the framework
        // AlertDialog used for IP entry.
        Wait.until("the PIN dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog pin = ShadowDialog.getLatestDialog();
        // The first session must drop before the PIN is entered; the one-second idle lets the main
        // thread settle first.
        Wait.until("the first session dropped", () -> !ServiceController.getInstance().isServiceRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pressing pin_code_1 to pin_code_4 in turn builds the 1234 that the receiver checks
        // below.
        for (int digit : new int[] {R.id.pin_code_1, R.id.pin_code_2, R.id.pin_code_3, R.id.pin_code_4}) {
            pin.findViewById(digit).performClick();
        }
        pin.findViewById(R.id.pin_code_ok).performClick();
        // Confirming the PIN starts a second ServiceActivity, which gets its own capture and
        // handshake.
        castsTo("127.0.0.1");
        Wait.until("the PIN at the receiver", () -> "1234".equals(receiver.pin));
        opensEshowActivity();
    }

    void scan(String qr) throws Exception {
        // CaptureActivity reads the QR picture from this path, so the scan decodes the given text.
        System.setProperty(CaptureActivity.PICTURE, QrPicture.of(qr).getPath());
        // Coarse location is granted first, so the scan button goes straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.fabScanner.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner's own result code and intent are handed back, as the system would after the
        // scan.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void qrCodeForThisWifiConnects() throws Exception {
        launch(new Intent());
        // The QR code names Home_WIFI, the network already joined, so the app connects at once and
        // takes "Hall TV" as the device name.
        scan(UrlUtil.buildEncodedUrl("127.0.0.1", "Home_WIFI", "secret99", "Hall TV", "127.0.0.1"));
        castsTo("127.0.0.1");
        assertEquals("Hall TV", DeviceListActivity.selectedDevice.name);
    }

    @Test
    public void qrCodeForAnotherWifiSavesAndJoinsItFirst() throws Exception {
        launch(new Intent());
        // TV_WIFI differs from the current network, so the app announces the switch first.
        scan(UrlUtil.buildEncodedUrl("127.0.0.1", "TV_WIFI", "secret99", "Hall TV", "127.0.0.1"));
        assertEquals("Switching Wi-Fi to TV_WIFI, please wait", ShadowToast.getTextOfLatestToast());
        // Completes the join the app's connector waits for; the network must then be saved in the
        // Wi-Fi configuration.
        PhoneWifi.joinWhenAwaited(activity.wifiConnector, "TV_WIFI");
        assertNotNull(activity.wifiAdmin.findConfiguredNetwork("TV_WIFI"));
        castsTo("127.0.0.1");
    }

    @Test
    public void castLinkConnectsOnResume() throws Exception {
        // The ssid holds the text "ip", which must not be taken for the ip parameter.
        PhoneWifi.join("Philips_TV");
        String url = UrlUtil.buildEncodedUrl("127.0.0.1", "Philips_TV", "secret99", "Hall TV", "127.0.0.1");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mrcast://cast?u=" + Uri.parse(url).getQueryParameter("u"))));
        castsTo("127.0.0.1");
    }
}
