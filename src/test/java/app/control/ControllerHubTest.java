package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldazo.eshowmedia.service.MediaService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.config2.AppState;
import app.discovery.BonjourDiscovery;
import app.discovery.DiscoveryStopper;
import app.discovery.MulticastClient;
import app.host.PhoneWifi;
import app.host.Wait;
import app.listener.ListenerRegistry;
import app.model.PeerAddress;
import app.net.NetworkUtils;
import standin.tv.BonjourTv;
import standin.tv.CastReceiver;
import standin.tv.SearchResponder;

@RunWith(RobolectricTestRunner.class)
public class ControllerHubTest {
    final Set<String> found = ConcurrentHashMap.newKeySet();
    final List<String> texts = new ArrayList<>();
    Context app;

    @Before
    public void setUp() {
        BonjourDiscovery.instance = null;
        MulticastClient.instance = null;
        ControllerHub.instance = null;
        NetworkUtils.instance = null;
        AppState.CONTROLLER_LISTENERS.clear();
        AppState.CONTROLLER_LISTENERS.add(new Registry());
        app = RuntimeEnvironment.getApplication();
        MediaService.start(app);
        Robolectric.buildService(MediaService.class).create();
    }

    @After
    public void tearDown() {
        new DiscoveryStopper(BonjourDiscovery.getInstance()).run();
        MulticastClient.getInstance().socket.close();
        AppState.CONTROLLER_LISTENERS.clear();
    }

    @Test
    public void searchBringsMdnsMulticastAndGatewayReceivers() throws Exception {
        PhoneWifi.join("Home_WIFI");
        int port = AppState.PORT;
        try (ServerSocket free = new ServerSocket(0)) {
            AppState.PORT = free.getLocalPort();
        }
        CastReceiver gateway = new CastReceiver(AppState.PORT, false);
        gateway.start();
        BonjourTv mdns = new BonjourTv(BonjourDiscovery.getLocalAddress(BonjourDiscovery.getInstance()), "Living room", 10000);
        mdns.start();
        SearchResponder multicast = new SearchResponder("127.0.0.9", "Hall_WIFI");
        multicast.start();
        try {
            ControllerHub.getInstance().registerListeners();
            Wait.until("three receivers", () -> found.size() >= 3);
            assertEquals(new HashSet<>(Arrays.asList("Living room", "Hall_WIFI", AppState.getAppName() + "_RECV")), found);
        } finally {
            AppState.PORT = port;
            gateway.stop();
            mdns.stop();
            multicast.stop();
        }
    }

    @Test
    public void withoutWifiTheRegistryGetsTheStatusText() throws Exception {
        ControllerHub.getInstance().registerListeners();
        Wait.until("the status text", () -> !texts.isEmpty());
        assertEquals(app.getString(R.string.wifistatus_text_title), texts.get(0));
        assertNull(BonjourDiscovery.getInstance().callback);
        assertFalse(BonjourDiscovery.getInstance().handler.hasMessages(BonjourDiscovery.MSG_START));
    }

    class Registry implements ListenerRegistry {
        public void reset() {
        }

        public void addListener(PeerAddress peer) {
            found.add(peer.name);
        }

        public void notifyText(String text) {
            texts.add(text);
        }

        public void setListeners(HashSet<PeerAddress> peers) {
        }

        public void replaceListeners(HashSet<PeerAddress> peers) {
        }
    }
}
