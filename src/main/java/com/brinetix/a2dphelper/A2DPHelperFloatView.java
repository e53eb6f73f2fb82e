/*
 * Shows a draggable button in its own overlay window that snaps to the left or right screen edge
 * and offers one action for a named Bluetooth device. init inflates the layout, adds this view to
 * the WindowManager with non-focusable, wrap-content parameters and starts hidden. show makes it
 * visible and, on its first effective call only, starts a loading animation and schedules timed
 * tasks on the shared Timer. onTouch moves the window by rewriting layoutParams.x/y; on release it
 * snaps to an edge, refreshes the action text from the listener's bond state through layoutForSide
 * and reschedules the hide task. The static methods give the handler, listener and task classes
 * access to fields and to the private layoutForSide and notifyItemClick.
 */
package com.brinetix.a2dphelper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bluetooth.FloatHideTask;
import app.bluetooth.FloatViewCloseListener;
import app.bluetooth.FloatViewHandler;
import app.bluetooth.FloatViewToggleListener;
import app.bluetooth.NotifyEndTask;
import app.bluetooth.helper.R;

import java.util.Timer;
import java.util.TimerTask;

public class A2DPHelperFloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Set when a touch is released; onConfigurationChanged reads it to keep a right-docked window
     * at the new right edge.
     */
    public boolean onRightSide;
    /**
     * Touch point within the view at ACTION_DOWN, in view-local coordinates; drags subtract it
     * from the raw pointer position so the window does not jump under the finger.
     */
    public float downX;
    public float downY;
    /**
     * Refreshed on every configuration change; half of it is the threshold that decides which edge
     * a released window snaps to.
     */
    public int screenWidth;
    public int screenHeight;
    public WindowManager windowManager;
    public Context context;
    public FloatViewItemClickListener itemClickListener;
    /**
     * One Timer thread shared by the hide task and the notify-end task; destroy cancels it and
     * sets it to null, and the scheduling code skips its calls while it is null.
     */
    public Timer timer;
    public TimerTask hideTask;
    public WindowManager.LayoutParams layoutParams;
    public FrameLayout floatLayout;
    public ImageView iconImage;
    public ImageView notifyImage;
    public TextView actionView;
    public String devName;
    /**
     * The what code hide() puts on the message it posts to handler.
     */
    public final int MSG_HIDE = 100;
    public final int MSG_NOTIFY_END = 101;
    /**
     * Only the first show() that makes the view visible runs the animation and the timer
     * scheduling; later ones just set it visible.
     */
    public boolean firstShow = true;
    public LinearLayout menuLayout;
    public String tag = "BtFloatView";
    /**
     * 保存当前目标的BOND状态
     */
    public int bondState = 0;

    /**
     * hide() posts an MSG_HIDE message here on every call.
     */
    public final Handler handler = new FloatViewHandler(this);
    /**
     * Set to true by scheduleHide; other classes read and change it through isFadePending and
     * setFadePending.
     */
    public boolean hideScheduled;
    /**
     * Cleared on each ACTION_DOWN and set once a move passes the 3 px threshold.
     */
    public boolean dragging;
    /**
     * Set when show() starts the loading animation; other classes clear it through setAnimating.
     */
    public boolean animating;

    public A2DPHelperFloatView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // bakParams refers to the same object as layoutParams, so the writes below change
        // layoutParams itself.
        WindowManager.LayoutParams bakParams = layoutParams;
        int lastPosX = bakParams.x;
        int lastPosY = bakParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (onRightSide) {
                    bakParams.x = screenWidth;
                    bakParams.y = lastPosY;
                } else {
                    bakParams.x = lastPosX;
                    bakParams.y = lastPosY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (onRightSide) {
                    bakParams.x = screenWidth;
                    bakParams.y = lastPosY;
                } else {
                    bakParams.x = lastPosX;
                    bakParams.y = lastPosY;
                }
                break;
        }
        windowManager.updateViewLayout(this, bakParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        cancelHideTask();
        // Raw coordinates are absolute on screen, while getX/getY used for downX/downY are
        // relative to this view.
        int centerX = (int) event.getRawX();
        int centerY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                iconImage.setImageResource(R.drawable.pj_image_float_logo);
                // Full opacity is restored on touch down.
                layoutParams.alpha = 1.0f;
                windowManager.updateViewLayout(this, layoutParams);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL is handled like a release. With screenWidth 1080 the threshold is
                // 540: a window at x 600 goes to x 1080 and counts as right side, one at x 300
                // goes to x 0 and counts as left side.
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    onRightSide = true;
                } else if (layoutParams.x < screenWidth / 2) {
                    onRightSide = false;
                    layoutParams.x = 0;
                }
                iconImage.setImageResource(R.drawable.pj_image_float_logo);
                // 让小浮窗贴紧左/右侧
                layoutForSide(onRightSide);
                // The new hide task is scheduled before the layout update, so its 6000 ms delay
                // counts from the release.
                scheduleHide();
                windowManager.updateViewLayout(this, layoutParams);
                // 初始化位置
                downY = 0;
                downX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();
                float dx = Math.abs(downX - mx);
                float dy = Math.abs(downY - my);
                // Either axis moving more than 3 px starts a drag, so a horizontal or vertical
                // slide moves the window too; a smaller move can still end as a click.
                if (dx > 3f || dy > 3f) {
                    dragging = true;
                    // 更新浮动窗口位置参数
                    layoutParams.x = (int) (centerX - downX); // 减去小浮窗左侧长度
                    layoutParams.y = (int) (centerY - downY);
                    // 刷新
                    windowManager.updateViewLayout(this, layoutParams);
                    // The menu is hidden as soon as the window is moved.
                    menuLayout.setVisibility(View.GONE);
                    // Returning false in every case leaves the event to the view's own touch
                    // handling, which drives the click listener set in inflateView.
                    return false;
                }
                break;
        }
        return false;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setOnFloatViewItemClickListen(
            FloatViewItemClickListener listen) {
        this.itemClickListener = listen;
    }

    /**
     * 让小浮窗贴紧左/右侧
     */
    private void layoutForSide(boolean isOnRightSide) {
        // Without a listener the text falls back to state 0 while the bondState field keeps its
        // previous value.
        int state = 0;
        // update bond state
        if (itemClickListener != null) {
            bondState = itemClickListener.getBondState();
            state = bondState;
        }
        if (isOnRightSide) {
            // This branch does not touch the icon's margins; only the left branch resets them to
            // zero.
            LayoutParams lp1 = (LayoutParams) iconImage.getLayoutParams();
            lp1.gravity = Gravity.RIGHT;
            iconImage.setLayoutParams(lp1);
            LayoutParams lp = (LayoutParams) floatLayout.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            floatLayout.setLayoutParams(lp);
            int MICRO_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams mip = (LinearLayout.LayoutParams) actionView
                    .getLayoutParams();
            mip.rightMargin = MICRO_MARGIN;
            mip.leftMargin = MICRO_MARGIN;
            actionView.setLayoutParams(mip);
        } else {
            LayoutParams lp1 = (LayoutParams) iconImage.getLayoutParams();
            lp1.setMargins(0, 0, 0, 0);
            lp1.gravity = Gravity.LEFT;
            iconImage.setLayoutParams(lp1);
            LayoutParams lp = (LayoutParams) floatLayout.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            floatLayout.setLayoutParams(lp);
            int MICRO_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int BIG_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams mip = (LinearLayout.LayoutParams) actionView
                    .getLayoutParams();
            mip.rightMargin = MICRO_MARGIN;
            mip.leftMargin = BIG_MARGIN;
            actionView.setLayoutParams(mip);
        }
        // States 0, 1 and 2 show the create-bond, connect or disconnect string followed by the
        // device name in quotes; any other value leaves the text and its visibility as they were.
        switch (state) {
            case 0:
                actionView.setText(getContext().getResources()
                        .getString(R.string.bt_create_bond)
                        + " \"" + devName + "\"");
                actionView.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionView.setText(getContext().getResources()
                        .getString(R.string.bt_connect)
                        + " \"" + devName + "\"");
                actionView.setVisibility(View.VISIBLE);
                break;
            case 2:
                actionView.setText(getContext().getResources()
                        .getString(R.string.bt_disconnect)
                        + " \"" + devName + "\"");
                actionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Passes the cached bondState, which the listener interprets as 0 for settings, 1 for connect
     * and 2 for disconnect.
     */
    private void notifyItemClick() {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(bondState);
        }
    }

    /**
     * 从图形界面移除floatview
     */
    private void removeFromWindow() {
        // Any exception from removeView, for example when the window was never added, is printed
        // and swallowed so destroy can go on.
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends action 2 to the listener, whatever state is cached.
     */
    private void notifyDisconnect() {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(2);
        }
    }

    /**
     * 用于从布局文件中膨胀出视图
     */
    private View inflateView(Context context) {
        // The layout is inflated without a root, then measured and returned for init to add as
        // this FrameLayout's only child.
        View view = LayoutInflater.from(context).inflate(
                R.layout.pj_widget_float_view, null);
        floatLayout = (FrameLayout) view.findViewById(R.id.pj_float_view);
        iconImage = (ImageView) view
                .findViewById(R.id.pj_float_view_icon_imageView);
        notifyImage = (ImageView) view
                .findViewById(R.id.pj_float_view_icon_notify);
        menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);
        actionView = (TextView) view.findViewById(R.id.tv_action_dscr);
        // The action text, the touch handling and the click handling each get their own listener;
        // touches go to onTouch on this class.
        actionView.setOnClickListener(new FloatViewCloseListener(this));
        view.setOnTouchListener(this);
        view.setOnClickListener(new FloatViewToggleListener(this));
        // Measuring with UNSPECIFIED specs gives the inflated view a natural size before the
        // window exists.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    /**
     * Order matters: display size and window parameters are prepared before the view is added to
     * the WindowManager, and the Timer exists before any show() can schedule on it.
     */
    private void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 定义浮动窗口布局参数
        layoutParams = new WindowManager.LayoutParams();

        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;//2002
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, which is why x =
        // screenWidth means the right edge.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.x = 0;
        // The window starts on the left edge at half the display height, e.g. 960 on a 1920 px
        // display.
        layoutParams.y = screenHeight / 2;
        // 设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        addView(inflateView(context));
        try {
            // If the window cannot be added, the error is only logged and the view stays
            // unattached; show() then leaves it hidden.
            windowManager.addView(this, layoutParams);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        timer = new Timer();
        // The view starts hidden; show() has to be called to reveal it.
        hide();
    }

    /**
     * Does nothing when the window was never attached or the view is already visible; otherwise
     * makes it visible, and only on the first time also resets the icon, schedules the hide and
     * starts the animation.
     */
    public void show() {
        // A view whose window was never added has no parent and takes no layout updates.
        if (getParent() == null) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (firstShow != true) {
                return;
            }
            iconImage.setImageResource(R.drawable.pj_image_float_logo);
            layoutParams.alpha = 1.0f;
            windowManager.updateViewLayout(this, layoutParams);
            scheduleHide();
            firstShow = false;
            Animation loading = AnimationUtils.loadAnimation(context, R.anim.pj_loading_anim);
            loading.setInterpolator(new LinearInterpolator());
            notifyImage.startAnimation(loading);
            animating = true;
            if (timer != null) {
                // The notify-end task runs once, 3000 ms later, on the Timer thread.
                timer.schedule(new NotifyEndTask(this), 3000);
            }
        }
    }

    /**
     * Replaces any earlier hide task with a new one, because a TimerTask that was scheduled or
     * cancelled cannot be scheduled again. The new task first runs after 6000 ms and then every
     * 3000 ms until cancelled.
     */
    private void scheduleHide() {
        hideScheduled = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {

            }
        }
        hideTask = new FloatHideTask(this);

        if (hideScheduled) {
            if (timer != null) {
                timer.schedule(hideTask, 6000L, 3000L);
            }
        }
    }

    /**
     * Cancelling stops only the task's future runs; the Timer itself stays usable for the next
     * schedule.
     */
    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Hides the view, removes the window, cancels the hide task and the Timer thread, then clears
     * messages of what 1 from the handler; after this show() returns early because the view has no
     * parent.
     */
    public void destroy() {
        hide();
        removeFromWindow();
        cancelHideTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeMessages(1);
        } catch (Exception ee) {

        }
    }

    /**
     * Besides setting GONE and posting MSG_HIDE, this cancels the auto-hide task so it does not
     * keep running while hidden.
     */
    public void hide() {
        setVisibility(View.GONE);
        Message message = handler.obtainMessage();
        message.what = MSG_HIDE;
        handler.sendMessage(message);
        cancelHideTask();
    }

    /**
     * These static methods give outside classes access to this view's widgets, window state and
     * private steps.
     */
    public static LinearLayout getMenuView(A2DPHelperFloatView view) {
        return view.menuLayout;
    }

    public static ImageView getFloatImage(A2DPHelperFloatView view) {
        return view.iconImage;
    }

    public static ImageView getAnimView(A2DPHelperFloatView view) {
        return view.notifyImage;
    }

    public static WindowManager.LayoutParams getWindowParams(A2DPHelperFloatView view) {
        return view.layoutParams;
    }

    public static WindowManager getWindowManager(A2DPHelperFloatView view) {
        return view.windowManager;
    }

    public static boolean isOnRightSide(A2DPHelperFloatView view) {
        return view.onRightSide;
    }

    public static boolean isFadePending(A2DPHelperFloatView view) {
        return view.hideScheduled;
    }

    public static void setFadePending(A2DPHelperFloatView view, boolean pending) {
        view.hideScheduled = pending;
    }

    public static boolean isAnimating(A2DPHelperFloatView view) {
        return view.animating;
    }

    public static void setAnimating(A2DPHelperFloatView view, boolean animating) {
        view.animating = animating;
    }

    /**
     * Exposes the private layoutForSide, including its refresh of the bond state from the
     * listener.
     */
    public static void snapToSide(A2DPHelperFloatView view, boolean right) {
        view.layoutForSide(right);
    }

    public static void onCloseClicked(A2DPHelperFloatView view) {
        view.notifyItemClick();
    }

    /**
     * Implemented by the owner of the view; getBondState feeds the action text and onItemClick
     * receives the chosen action code.
     */
    public interface FloatViewItemClickListener {
        /**
         * @param what 0:open settings page; 1: connect; 2: disconnect
         */
        void onItemClick(int what);

        /**
         * @return 0: no bond, 1: not connect, 2: connected
         */
        int getBondState();
    }

}
