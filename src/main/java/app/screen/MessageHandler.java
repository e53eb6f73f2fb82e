/*
 * Dispatches handler messages by their what code to RecordController, PlayerFacade and the
 * listener lists kept in AppState. Most codes either restart or stop recording, or notify every
 * listener in one list. Two fields carry state between messages: flushPending couples a media
 * start to the next media end, and lastSendTime throttles the self-reposting status loop of code
 * 102. Codes not listed fall to the default and are ignored.
 */
package app.screen;

import android.os.Handler;
import android.os.Message;

import com.peldazo.eshowmedia.service.MediaService;

import app.R;
import app.config2.AppPrefs;
import app.config2.AppState;
import app.discovery.RecordController;
import app.listener.ErrorListener;
import app.listener.MediaListener;
import app.listener.StateListener;
import app.stream.tcp.TcpClient;

/**
 * 消息处理类
 * 
 */
public class MessageHandler extends Handler {
	/** 标记刷新 */
	public boolean flushPending = false;
	/** 最后发送时间 */
	public long lastSendTime = 0;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String message;
		switch (msg.what) {
		// Cases 8198 and 24 both restart recording, and do nothing while no recording is running.
		case 8198:
			if (!RecordController.getInstance().isRecording()) {
				return;
			}
			RecordController.getInstance().restartRecord();
			break;
		case 8194:
			// A media start (85) sets flushPending, so the first end (8194) after it is swallowed
			// and streaming starts only on a later one.
			if (flushPending) {
				flushPending = false;
				return;
			}
			// Streaming starts before device listeners hear of the media end.
			PlayerFacade.getInstance().startStreaming();
			for (MediaListener l : AppState.DEVICE_LISTENERS) {
				l.onMediaEnd();
			}
			break;
		case 25:
			if (!RecordController.getInstance().isRecording()) {
				return;
			}
			// arg1 equal to 25 sends the overflow text to every session listener; any other value
			// sends an empty cancel message; recording stops in both cases.
			if (msg.arg1 == 25) {
				for (ErrorListener lt : AppState.SESSION_LISTENERS) {
					lt.onCancel(MediaService.getAppContext().getResources().getString(R.string.conn_overflow));
				}
			} else {
				for (ErrorListener lt : AppState.SESSION_LISTENERS) {
					lt.onCancel("");
				}
			}
			RecordController.getInstance().stopRecord();
			break;
		case 24:
			if (!RecordController.getInstance().isRecording()) {
				return;
			}
			RecordController.getInstance().restartRecord();
			break;
		case 4097:
			// arg1 carries the port, arg2 the FEC flag where only 1 enables it, and obj must be an
			// Integer server type or the cast fails.
			message = "get current port=" + msg.arg1 + ", is_fec_on=" + msg.arg2 + ", server type= " + ((Integer) msg.obj).intValue();
			PlayerFacade.getInstance().setPort(msg.arg1);
			PlayerFacade.getInstance().setFecEnabled(msg.arg2 == 1);
			PlayerFacade.getInstance().setServerType(((Integer) msg.obj).intValue());
			break;
		case 85:
			flushPending = true;
			for (MediaListener l : AppState.DEVICE_LISTENERS) {
				l.onMediaStart();
			}
			break;
		case 21:
			for (StateListener l : AppState.STATE_LISTENERS) {
				l.onStart();
			}
			RecordController.getInstance().sendStatus(21);
			break;
		case 22:
			for (StateListener l : AppState.STATE_LISTENERS) {
				l.onPause();
			}
			break;
		case 0:
			// With no session listener to react, recording is stopped here; otherwise the
			// listeners only receive the error and this handler leaves recording running.
			if (AppState.SESSION_LISTENERS.size() <= 0) {
				RecordController.getInstance().stopRecord();
			}
			for (ErrorListener lt : AppState.SESSION_LISTENERS) {
				lt.onError(MediaService.getAppContext().getResources().getString(R.string.connection_is_broken));
			}
			break;
		case 32:
			if (RecordController.getInstance().isRecording()) {
				/** arg1 5 -> 1, 6 -> 0, otherwise keep the stored value */
				int orientation = 0;
				if (msg.arg1 == 5) {
					orientation = 1;
				} else if (msg.arg1 != 6) {
					orientation = AppPrefs.getInstance().getOrientation();
				}
				// Only a changed value is stored and restarts recording; e.g. arg1 5 with stored 0
				// saves 1 and restarts, while arg1 7 keeps the stored value and does nothing.
				if (AppPrefs.getInstance().getOrientation() != orientation) {
					AppPrefs.getInstance().setOrientation(orientation);
					RecordController.getInstance().restartRecord();
				}
			}
			break;
		case 8197:
			// Recording stops before state listeners are told.
			RecordController.getInstance().stopRecord();
			for (StateListener l : AppState.STATE_LISTENERS) {
				l.onStop();
			}
			break;
		case 8195:
			// Recording stops before session listeners are told of the close.
			RecordController.getInstance().stopRecord();
			for (ErrorListener lt : AppState.SESSION_LISTENERS) {
				lt.onClose();
			}
			break;
		case 102:
			// While the TCP client is ready, 102 reposts itself every 200 ms and the 1000 ms check
			// limits status sends to one per second; once not ready, no repost happens and the
			// loop ends.
			if (TcpClient.getInstance().isReady()) {
				/**
				 * chang to every sec
				 */
				if (System.currentTimeMillis() - lastSendTime >= 1000) {
					lastSendTime = System.currentTimeMillis();
					RecordController.getInstance().sendStatus(102);
				}
				RecordController.getInstance().postDelayed(102, 200);
			}
		default:
			break;
		}
	}
}
