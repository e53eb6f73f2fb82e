/*
 * Remote-controls a TV through four network agents, all aimed at the intent's host on separate
 * ports. onCreate builds the button bar from KEYS and creates the agents without starting them,
 * and connectFor starts them. Frames from MirrorRecvAgent are decoded in onData and swapped in
 * under bitmapLock, then shown on the UI thread. updateVideoLayoutFor sizes the picture and canvas
 * to a whole multiple of the TV screen and gives that factor to KeyEventAgent. Each click changes
 * barHidden or penMode or sends a command, then refreshes visibility. close stops every agent and
 * is reached from the close button, back, and heartbeat timeout.
 */
package com.brinetix.tvmirrorclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;
import com.brinetix.tvmirrorclient.talraRel.PenDialog;

import app.mirror.ui.ActivityIdleHandler;
import app.mirror.ui.ActivityUpdateRunnable;
import app.mirror.ui.HeartBeatAgent;
import app.mirror.ui.KeyEventAgent;
import app.mirror.ui.LayoutChangeListener;
import app.mirror.ui.MirrorRecvAgent;
import app.mirror.ui.NetConfig;
import app.mirror.ui.PaintAgent;
import app.mirror.ui.PaintStyle;
import app.mirror.ui.R;
import app.mirror.ui.RemoteConstants;
import app.mirror.ui.ScreenshotRunnable;
import app.mirror.ui.ToastRunnable;
import app.mirror.upload.UploadThread;
import app.talrarel.PenShape;
import app.talrarel.PenViewUtils;

/**
 * The remote screen of a TV: shows its picture (MirrorRecvAgent, a JPEG per frame) in a 16:9
 * area, keeps the session alive (HeartBeatAgent), sends touches and keys (KeyEventAgent), sends the
 * pen's strokes drawn on SyncPaintView (PaintAgent), saves screenshots and uploads files.
 */
public class TvRemoteActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        MirrorRecvAgent.DataListener, HeartBeatAgent.TimeoutListener, PenDialog.OnPenListener {

    /** The bar's buttons, in the order of the words in R.array.tvc_remote_buttons. */
    public static final String[] KEYS = {RemoteConstants.HIDE_KEY, RemoteConstants.SHOW_KEY,
            RemoteConstants.HOME_KEY, RemoteConstants.BACK_KEY, RemoteConstants.VOL_UP_KEY,
            RemoteConstants.VOL_DOWN_KEY, RemoteConstants.TOUCH_KEY, RemoteConstants.PEN_KEY,
            RemoteConstants.ERASE_KEY, RemoteConstants.CLEAR_KEY, RemoteConstants.SAVE_KEY,
            RemoteConstants.FILES_KEY, RemoteConstants.CLOSE_KEY};
    /**
     * The request code matched in onActivityResult.
     */
    public static final int REQUEST_FILE = 1;
    /**
     * The port used in the upload URL.
     */
    public static final int UPLOAD_PORT = 8080;
    /**
     * Indexed by MotionEvent.getAction(), where ACTION_DOWN is 0, ACTION_UP is 1 and ACTION_MOVE
     * is 2.
     */
    public static final String[] TOUCH_ACTIONS = {"DOWN", "UP", "MOVE"};

    /**
     * Set to the newest activity in onCreate.
     */
    public static TvRemoteActivity instance;

    public String host;
    public String deviceId;
    public String sessionId;
    public MirrorRecvAgent mirrorAgent;
    public HeartBeatAgent heartBeatAgent;
    public KeyEventAgent keyAgent;
    public PaintAgent paintAgent;

    /**
     * Written by onData and read by updateVideoLayoutFor, always while holding bitmapLock.
     */
    public Bitmap bitmap;
    public final Object bitmapLock = new Object();

    public FrameLayout root;
    public ImageView videoView;
    public SyncPaintView paintView;
    public View bar;
    public Button showButton;
    /**
     * Read by refreshLayout. Both flags start false, so the bar is shown and the pen canvas is
     * hidden.
     */
    public boolean barHidden;
    public boolean penMode;

    /**
     * The extra names must match the ones onCreate reads.
     */
    public static void start(Activity activity, String host, String deviceId, String sessionId) {
        activity.startActivity(new Intent(activity, TvRemoteActivity.class).putExtra("host", host)
                .putExtra("deviceId", deviceId).putExtra("sessionId", sessionId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        host = getIntent().getStringExtra("host");
        deviceId = getIntent().getStringExtra("deviceId");
        sessionId = getIntent().getStringExtra("sessionId");
        setContentView(R.layout.tvc_activity_remote);
        root = (FrameLayout) findViewById(R.id.tvc_remote_root);
        videoView = (ImageView) findViewById(R.id.tvc_remote_video);
        paintView = (SyncPaintView) findViewById(R.id.tvc_remote_paint);
        bar = findViewById(R.id.tvc_remote_bar);
        LinearLayout buttons = (LinearLayout) findViewById(R.id.tvc_remote_buttons);
        // Matched to KEYS by index, so the array needs at least KEYS.length words.
        String[] words = getResources().getStringArray(R.array.tvc_remote_buttons);
        for (int i = 0; i < KEYS.length; i++) {
            Button button = new Button(this);
            button.setTag(KEYS[i]);
            button.setText(words[i]);
            // A drawable registered under the button's name replaces the word.
            int drawable = RemoteConstants.getResult(KEYS[i]);
            // 0 means no drawable is registered, so the word stays.
            if (drawable != 0) {
                button.setText(null);
                button.setBackgroundResource(drawable);
            }
            button.setOnClickListener(this);
            // The SHOW button goes in the root's top-end corner, not in the bar, so it stays
            // reachable while the bar is gone.
            if (RemoteConstants.SHOW_KEY.equals(KEYS[i])) {
                showButton = button;
                root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
            } else {
                buttons.addView(button);
            }
        }
        // Touches on the picture are handed to KeyEventAgent.
        videoView.setOnTouchListener(this);
        // The agents are only created here, and connectFor starts them.
        mirrorAgent = new MirrorRecvAgent(host, NetConfig.REMOTE_PORT);
        mirrorAgent.setListener(this);
        heartBeatAgent = new HeartBeatAgent(host, NetConfig.HEARTBEAT_PORT, sessionId);
        heartBeatAgent.setListener(this);
        keyAgent = new KeyEventAgent(host, NetConfig.CONTROL_PORT);
        paintAgent = new PaintAgent(host, NetConfig.PAINT_PORT);
        // Sets the initial visibility before the first layout.
        refreshLayout();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
        Looper.myQueue().addIdleHandler(new ActivityIdleHandler(this));
    }

    public static void connectFor(TvRemoteActivity activity) {
        activity.mirrorAgent.start();
        activity.heartBeatAgent.start();
        activity.keyAgent.start();
        activity.paintAgent.start();
    }

    /**
     * Shows the picture and the pen's canvas at the largest whole multiple of the TV's 960x540 that
     * fits (at least 1), the factor KeyEventAgent divides touches by, and shows the last frame.
     */
    public static void updateVideoLayoutFor(TvRemoteActivity activity) {
        // Takes the smaller whole ratio of the two axes. For example, a 2000x1200 root gives
        // min(2, 2) = 2, so 1920x1080. A 900x500 root gives 0, which is raised to 1, so 960x540,
        // larger than the root.
        int scale = Math.max(1, Math.min(activity.root.getWidth() / NetConfig.SCREEN_WIDTH,
                activity.root.getHeight() / NetConfig.SCREEN_HEIGHT));
        int w = scale * NetConfig.SCREEN_WIDTH;
        int h = scale * NetConfig.SCREEN_HEIGHT;
        for (View view : new View[] {activity.videoView, activity.paintView}) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Changing layout params triggers a new layout pass, so they are only set when the
            // size differs.
            if (params.width != w || params.height != h) {
                params.width = w;
                params.height = h;
                view.setLayoutParams(params);
            }
        }
        // The same factor is used on both axes.
        activity.keyAgent.setScale(scale, scale);
        // Locked because onData replaces the bitmap from another thread.
        synchronized (activity.bitmapLock) {
            activity.videoView.setImageBitmap(activity.bitmap);
        }
    }

    /** Shows the bar or its SHOW button, and the pen's canvas in pen mode. */
    public static void refreshLayoutFor(TvRemoteActivity activity) {
        activity.refreshLayout();
    }

    private void refreshLayout() {
        bar.setVisibility(barHidden ? View.GONE : View.VISIBLE);
        showButton.setVisibility(barHidden ? View.VISIBLE : View.GONE);
        paintView.setVisibility(penMode ? View.VISIBLE : View.GONE);
    }

    public static Bitmap getBitmap(TvRemoteActivity activity) {
        return activity.bitmap;
    }

    public static Object getBitmapLock(TvRemoteActivity activity) {
        return activity.bitmapLock;
    }

    /** A frame from the TV: a JPEG image at the start of data. */
    @Override
    public void onData(byte[] data) {
        // decodeByteArray returns null for data it cannot decode. Such frames are dropped and the
        // last good frame stays.
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            return;
        }
        // Decoding happens outside the lock, so the UI thread waits only for the reference swap.
        synchronized (bitmapLock) {
            bitmap = frame;
        }
        // Views can only be touched on the UI thread.
        runOnUiThread(new ActivityUpdateRunnable(this));
    }

    @Override
    public void onTimeout() {
        // The toast is posted to the UI thread because this callback comes from the heartbeat
        // side.
        runOnUiThread(new ToastRunnable(this, getString(R.string.tvc_heartbeat_lost)));
        close();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The agent's return value decides whether the touch is consumed.
        return keyAgent.handleTouch(v, event);
    }

    /** The pen's state, sent at each stroke's start: "SET" size#color#rubber. */
    public void sendSetting(int size, int color, boolean rubber) {
        // For example, size 10, color -65536 and no eraser give "SET10#-65536#false".
        paintAgent.send("SET" + size + "#" + color + "#" + rubber);
    }

    /** A stroke's point, scaled to the TV like KeyEventAgent's touches, e.g. "MOVE50.0#30.0". */
    public void sendTouch(MotionEvent event) {
        // For example, with a scale of 2, ACTION_MOVE at (100, 60) becomes "MOVE50.0#30.0".
        paintAgent.send(TOUCH_ACTIONS[event.getAction()] + event.getX() / keyAgent.scaleX + "#"
                + event.getY() / keyAgent.scaleY);
    }

    @Override
    public void onClick(View v) {
        // Every button's tag is one of KEYS, set in onCreate.
        switch ((String) v.getTag()) {
            case RemoteConstants.HIDE_KEY:
                barHidden = true;
                break;
            case RemoteConstants.SHOW_KEY:
                barHidden = false;
                break;
            case RemoteConstants.HOME_KEY:
                // Keys go out as "KEY" followed by the Android key code, for example "KEY3" for
                // HOME.
                keyAgent.send("KEY" + KeyEvent.KEYCODE_HOME);
                break;
            case RemoteConstants.BACK_KEY:
                keyAgent.send("KEY" + KeyEvent.KEYCODE_BACK);
                break;
            case RemoteConstants.VOL_UP_KEY:
                keyAgent.send("KEY" + KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case RemoteConstants.VOL_DOWN_KEY:
                keyAgent.send("KEY" + KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case RemoteConstants.TOUCH_KEY:
                // Leaving pen mode hides the canvas once refreshLayout runs, so touches reach the
                // picture again.
                penMode = false;
                break;
            case RemoteConstants.PEN_KEY:
                penMode = true;
                paintView.setEraser(false);
                // Restores the last brush from PaintStyle, which may have been switched to eraser
                // settings.
                paintView.setPenSize(PaintStyle.brushSize);
                paintView.setPenColor(PaintStyle.brushColor);
                PenViewUtils.showPenDialog(this, this, RemoteConstants.PEN_KEY, 4, PenShape.CIRCLE,
                        PenViewUtils.loadColorArray(R.array.tvc_pen_colors, this),
                        PaintStyle.brushSize, PaintStyle.brushColor);
                break;
            case RemoteConstants.ERASE_KEY:
                penMode = true;
                // The eraser changes only mode and size, and the pen color is kept.
                paintView.setEraser(true);
                paintView.setPenSize(PaintStyle.eraserSize);
                break;
            case RemoteConstants.CLEAR_KEY:
                // Clears the local canvas and tells the TV to clear its canvas too.
                paintView.resetCanvas();
                paintAgent.send("CLEAR");
                break;
            case RemoteConstants.SAVE_KEY:
                // Runs on its own thread to keep the UI thread free.
                new Thread(new ScreenshotRunnable(this)).start();
                break;
            case RemoteConstants.FILES_KEY:
                // The chosen file comes back in onActivityResult.
                startActivityForResult(new Intent(this, MediaStoreActivity.class), REQUEST_FILE);
                break;
            case RemoteConstants.CLOSE_KEY:
                close();
                break;
        }
        // Runs after every click, so bar, SHOW button and canvas visibility always match the
        // flags.
        refreshLayout();
    }

    @Override
    public void onPenColorSelected(int color, String tag) {
        // Stored in static PaintStyle, so the next PEN click starts with this color.
        PaintStyle.brushColor = color;
        paintView.setPenColor(color);
    }

    @Override
    public void onPenWidthChanged(int width) {
        // Kept in PaintStyle for the next PEN click as well.
        PaintStyle.brushSize = width;
        paintView.setPenSize(width);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            // Posts the file under the "FilePath" extra to /upload on the TV host at UPLOAD_PORT,
            // on a separate thread.
            new UploadThread(this, "http://" + host + ":" + UPLOAD_PORT + "/upload",
                    data.getStringExtra("FilePath")).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close so that the agents are stopped before finishing.
        close();
    }

    /** Stops every agent and closes the screen. */
    public void close() {
        // The agents are stopped before finish.
        mirrorAgent.stop();
        heartBeatAgent.stop();
        keyAgent.stop();
        paintAgent.stop();
        finish();
    }
}
