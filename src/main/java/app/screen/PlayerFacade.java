/*
 * Singleton that forwards every PlayerControl call to a recorder picked once per construction. The
 * static delegate is the hardware recorder when AppState.HW_ACC_DEFAULT is set and the software
 * recorder otherwise. MessageHandler reaches the recorder through getInstance.
 */
package app.screen;

import android.content.Context;
import android.content.Intent;

import app.config2.AppState;

/**
 * 播放控制
 */

public class PlayerFacade implements PlayerControl {
	/** delegate */
	public static PlayerControl delegate;
	/** instance store */
	public static PlayerFacade instance;

	/**
	 * 构造函数
	 */
	public PlayerFacade() {
		// Each construction overwrites the static delegate, so the choice follows the flag at that
		// moment.
		if (AppState.HW_ACC_DEFAULT) {
			delegate = HwScreenRecorder.getInstance();
		} else {
			delegate = ScreenRecorderSw.getInstance();
		}
	}

	/**
	 * 获取实例
	 */
	public static PlayerFacade getInstance() {
		// The first call creates the instance and so picks the delegate; later calls reuse it.
		if (instance == null) {
			instance = new PlayerFacade();
		}
		return instance;
	}

	@Override
	public int getPort() {
		// Each method passes its arguments and result through to the delegate unchanged.
		return delegate.getPort();
	}

	@Override
	public void setPort(int port) {
		delegate.setPort(port);
	}

	@Override
	public void startStreaming() {
		delegate.startStreaming();
	}

	@Override
	public String getServerName() {
		return delegate.getServerName();
	}

	@Override
	public int getWidth() {
		return delegate.getWidth();
	}

	@Override
	public int getHeight() {
		return delegate.getHeight();
	}

	@Override
	public void setSource(String host) {
		delegate.setSource(host);
	}

	@Override
	public void stopRecording() {
		delegate.stopRecording();
	}

	@Override
	public boolean handleIntent(Context context, Intent intent, int flags) {
		return delegate.handleIntent(context, intent, flags);
	}

	@Override
	public void setFecEnabled(boolean enabled) {
		delegate.setFecEnabled(enabled);
	}

	@Override
	public void setServerType(int serverType) {
		delegate.setServerType(serverType);
	}
}
