/*
 * Shows a small dot in a floating overlay window and blinks it between two colors while it is on
 * screen. attach must be called first, on a thread with a Looper, because it creates the handler,
 * window parameters and views the other methods use. show adds the window once and starts message
 * 1. BlinkHandler answers each message by posting BlinkTask, which calls blink, and re-sends the
 * message every 33 ms while visible. detach removes the window, clears visible and drops pending
 * messages.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.R;

public class PopPointView {
    public String TAG = "PopPointView";
    public WindowManager windowManager;
    public Context context;
    public View view;
    public View dotView;
    public WindowManager.LayoutParams layoutParams;
    public boolean blinkOn = true;
    public boolean visible;
    public Handler handler = null;

    public void attach(Context context) {
        this.context = context;
        handler = new BlinkHandler();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The overlay type depends on the Android version, since TYPE_PHONE can't be used for app
        // overlays from Android O on; the window is not focusable, so keys still go to the app
        // behind.
        layoutParams = new WindowManager.LayoutParams(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //可以指定视图咋么显示
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top-left gravity, this origin puts the dot in the screen's top-left corner.
        layoutParams.x = 0;
        layoutParams.y = 0;
        view = LayoutInflater.from(context).inflate(R.layout.pop_point_view, null, false);
        //获取矩形中心位置的View
        dotView = view.findViewById(R.id.one_bit_view);
        //将View对象设置为蓝色
        dotView.setBackgroundColor(Color.BLUE);
    }

    public void detach() {
        if(view.getParent() != null){
            windowManager.removeView(view);
        }
        visible = false;
        handler.removeMessages(1);
    }

    public void blink() {
        // blinkOn picks the next color and then flips, giving white, colorPrimary, white, and so
        // on.
        int color = blinkOn ? R.color.white : R.color.colorPrimary;
        dotView.setBackgroundColor(ContextCompat.getColor(context, color));
        blinkOn = !blinkOn;
    }

    public void show(){
        // The guard keeps repeated show calls from adding the view twice or starting a second
        // message chain.
        if(view.getParent() == null){
            windowManager.addView(view, layoutParams);
            visible = true;
            handler.sendEmptyMessageDelayed(1, 200L);
        }
    }

    class BlinkHandler extends Handler {
        // 外部实例，供 BlinkTask 访问
        final PopPointView outer = PopPointView.this;

        public BlinkHandler() {
        }

        @Override
        public void handleMessage(Message m) {
            if (m.what == 1) {
                // BlinkTask runs on this same handler after the current message; at 33 ms the dot
                // changes color about 30 times a second.
                handler.post(new BlinkTask(this));
                if (visible) {
                    handler.sendEmptyMessageDelayed(1, 33L);
                } else {
                    handler.removeMessages(1);
                }
            }
        }
    }
}
