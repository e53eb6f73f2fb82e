package app.listener;

import java.util.HashSet;

import app.model.PeerAddress;

/**
 * Registry of peer addresses that are notified with text.
 */
public interface ListenerRegistry {

	void reset();

	void addListener(PeerAddress peerAddress);

	void notifyText(String string);

	void setListeners(HashSet<PeerAddress> currentListeners);

	@Deprecated
	void replaceListeners(HashSet<PeerAddress> currentListeners);
}
