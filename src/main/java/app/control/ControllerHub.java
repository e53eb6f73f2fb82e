/*
 * Forwards device-discovery events from two sources to every DiscoveryCallback held in
 * AppState.CONTROLLER_LISTENERS at the moment an event arrives. startSearch gives Bonjour
 * discovery a BroadcastListener, which forwards all five callbacks. It gives the multicast client
 * a DeviceOnlyListener, which forwards only onDeviceAdded. Receivers must register through
 * AppState.addControllerListener before events arrive, because each event is delivered only to the
 * callbacks registered at that time. A single hub instance is created lazily.
 */
package app.control;

import app.config2.AppState;
import app.discovery.BonjourDiscovery;
import app.discovery.MulticastClient;
import app.listener.DiscoveryCallback;
import app.model.PeerAddress;

import java.util.HashSet;

public class ControllerHub {

    public static ControllerHub instance;

    public static ControllerHub getInstance() {
        if (instance == null) {
            instance = new ControllerHub();
        }

        return instance;
    }

    public void startSearch() {
        // Each call creates new forwarding listeners; Bonjour discovery is started before the
        // multicast search.
        BonjourDiscovery.getInstance().startDiscovery(new BroadcastListener());
        MulticastClient.getInstance().startSearch(new DeviceOnlyListener());
    }

    private class BroadcastListener implements DiscoveryCallback {
        @Override
        public void reset() {
            // The for-each loop iterates the shared ArrayList, so a listener that adds or removes
            // registrations during the callback makes the iterator throw
            // ConcurrentModificationException.
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.reset();
            }
        }

        @Override
        public void onDevicesRetained(HashSet<PeerAddress> deviceList) {
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.onDevicesRetained(deviceList);
            }
        }

        @Override
        public void onDeviceAdded(PeerAddress model) {
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.onDeviceAdded(model);
            }
        }

        @Override
        public void notifyText(String text) {
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.notifyText(text);
            }
        }

        @Override
        public void onDevicesFound(HashSet<PeerAddress> deviceList) {
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.onDevicesFound(deviceList);
            }
        }
    }

    /**
     * Multicast results reach registered listeners only as single additions; resets, retained
     * sets, found sets and text are dropped.
     */
    private class DeviceOnlyListener implements DiscoveryCallback {
        @Override
        public void reset() {
        }

        @Override
        public void onDevicesRetained(HashSet<PeerAddress> deviceList) {
        }

        @Override
        public void onDeviceAdded(PeerAddress model) {
            for (DiscoveryCallback listener : AppState.CONTROLLER_LISTENERS) {
                listener.onDeviceAdded(model);
            }
        }

        @Override
        public void notifyText(String text) {
        }

        @Override
        public void onDevicesFound(HashSet<PeerAddress> deviceList) {
        }
    }
}
