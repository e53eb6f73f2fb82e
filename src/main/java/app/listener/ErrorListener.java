/*
 * Callbacks for session events: opened, failed, closed or cancelled, with text messages.
 */
package app.listener;

public interface ErrorListener {
	void onOpen();
	void onError(String msg);
	void onClose();
	void onCancel(String msg);
}
