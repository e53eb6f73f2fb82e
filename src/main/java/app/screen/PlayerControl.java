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
	 * Starts playback through the active implementation.
	 */
	void start4();

	/** get server type */
	int getMode();

	/** open fec feature */
	void setFecEnabled(boolean enabled);

	/** set video port */
	void setPort(int port);

	/** 停止播放 */
	void stop();

	/** get server name */
	String getServerName();

	/** get server port */
	int getPort();

	/** get retry count */
	int getRetryCount();

	/** set server type */
	void setMode(int mode);

	/** set video source */
	void setSource(String source);
}
