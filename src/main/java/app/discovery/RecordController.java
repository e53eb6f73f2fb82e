/*
 * Coordinates screen-recording sessions as a singleton. startRecord, stopRecord and restartRecord
 * each queue a task on a cached thread pool, and those tasks read and write the public fields
 * recording, projectionIntent, context and wakeLock. The start task stores the intent and context
 * that the restart task later reuses. The post methods send messages to a MessageHandler and
 * replace any pending message that has the same what.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.PowerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.screen.MessageHandler;
import app.stream.tcp.TcpClient;

public class RecordController {
    public MessageHandler messageHandler;
    public Bitmap bitmap;
    /**
     * Set true by the start and restart tasks on success and false by the stop task; the start
     * task does nothing while it is true.
     */
    public boolean recording;
    public Intent projectionIntent;
    public Context context;
    /**
     * Created by the start or restart task only when null, and released and nulled by the stop
     * task.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Resource id of the bitmap last passed to loadBitmap.
     */
    public int resId;
    public static RecordController instance;
    /**
     * With a cached pool, tasks queued back to back can run on separate threads at the same time.
     */
    public ExecutorService executor;

    public RecordController() {
        messageHandler = new MessageHandler();
        executor = Executors.newCachedThreadPool();
    }

    public static RecordController getInstance() {
        if (instance == null) {
            instance = new RecordController();
        }
        return instance;
    }

    public boolean isRecording() {
        return this.recording;
    }

    public void setRecording(boolean isRecording) {
        this.recording = isRecording;
    }

    /**
     * Decodes synchronously on the caller's thread.
     */
    public void loadBitmap(Context context, int resourceId) {
        this.resId = resourceId;
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getResId() {
        return this.resId;
    }

    /**
     * Sends a status code through the TcpClient singleton; the tasks send 19 after setup and 20 on
     * stop.
     */
    public void sendStatus(int status) {
        TcpClient.getInstance().sendCommand(status);
    }

    public void startRecord(Context context, String ipAddress, Intent resultIntent) {
        executor.execute(new RecordStartTask(this, resultIntent, context, ipAddress));
    }

    public void stopRecord() {
        executor.execute(new RecordStopTask(this));
    }

    public void restartRecord() {
        executor.execute(new RecordRestartTask(this));
    }

    /**
     * Each post method locks the handler so that removing and sending happen as one step; because
     * pending messages with the same what are removed first, only the newest one stays queued.
     */
    public void postMessage(int what, String info) {
        if (messageHandler != null) {
            synchronized (messageHandler) {
                Message msg = messageHandler.obtainMessage(what, 0, 0, info);
                messageHandler.removeMessages(what);
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * arg travels as arg1 of the message, and info travels as obj.
     */
    public void postMessageWithArg(int what, int arg, String info) {
        if (messageHandler != null) {
            synchronized (messageHandler) {
                Message msg = messageHandler.obtainMessage(what, arg, 0, info);
                messageHandler.removeMessages(what);
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A repeat call with the same what restarts the delay. For example, postDelayedWithArg(5, 0,
     * 1000) followed 400 ms later by the same call delivers only once, about 1400 ms after the
     * first.
     */
    public void postDelayedWithArg(int what, int arg, long timeout) {
        if (messageHandler != null) {
            synchronized (messageHandler) {
                Message msg = messageHandler.obtainMessage(what, arg, 0, null);
                messageHandler.removeMessages(what);
                messageHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * obj is boxed into an Integer and sent as the message's obj, alongside arg1 and arg2.
     */
    public void postDelayedWithValues(int what, int arg, int arg2, int obj, long timeout) {
        if (messageHandler != null) {
            synchronized (messageHandler) {
                Message msg = messageHandler.obtainMessage(what, arg, arg2, Integer.valueOf(obj));
                messageHandler.removeMessages(what);
                messageHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    public void postDelayed(int what, long timeout) {
        if (messageHandler != null) {
            synchronized (messageHandler) {
                Message msg = messageHandler.obtainMessage(what, 0, 0, null);
                messageHandler.removeMessages(what);
                messageHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

}
