package app.listener;

import java.util.HashSet;

import app.model.PeerAddress;

/**
 * Told of the receivers that discovery finds, and of text to show.
 */
public interface DiscoveryCallback {

	void reset();

	void onDeviceAdded(PeerAddress device);

	void notifyText(String text);

	/**
	 * Receives a set of receivers at once; onDeviceAdded receives one.
	 */
	void onDevicesFound(HashSet<PeerAddress> devices);

	@Deprecated
	void onDevicesRetained(HashSet<PeerAddress> devices);
}
