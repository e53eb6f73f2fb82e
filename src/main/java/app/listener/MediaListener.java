/*
 * Callbacks marking the start, messages and end of media, each fired per listener.
 */
package app.listener;

public interface MediaListener {
	void onMediaStart();
	void onMediaMessage(String msg);
	void onMediaEnd();
}
