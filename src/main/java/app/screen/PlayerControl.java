package app.screen;

import android.content.Context;
import android.content.Intent;

/**
 * 播放界面控制
 * 
 */
public interface PlayerControl {
	/** start for service */
	boolean handleIntent(Context context, Intent intent, int flags);

	/**
	 * Stops capture and streaming and releases the recorder.
	 */
	void stopRecording();

	/** get video port */
	int getPort();

	/** open fec feature */
	void setFecEnabled(boolean enabled);

	/** set video port */
	void setPort(int port);

	/** start streaming */
	void startStreaming();

	/** get server name */
	String getServerName();

	/** get record width */
	int getWidth();

	/** get record height */
	int getHeight();

	/** set server type */
	void setServerType(int serverType);

	/** set video source */
	void setSource(String source);
}
