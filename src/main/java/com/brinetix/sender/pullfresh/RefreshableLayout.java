/*
 * The constructor adds the indicator as child 0, and children declared in XML are added after it,
 * so the last child is the list. onInterceptTouchEvent takes over a downward drag only when the
 * layout is idle and the list is at its top. onTouchEvent then follows half the finger's travel as
 * dragOffset and shifts both views with updateOffset. On release, animateToOffset runs a
 * ValueAnimator whose update and end listeners get this layout and a per-status callback. The
 * static accessors expose offsets, status and indicator to code outside this class.
 */
package com.brinetix.sender.pullfresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.ui.pullfresh.OffsetAnimationListener;
import app.ui.pullfresh.OffsetEndListener;
import app.ui.pullfresh.OffsetUpdateListener;
import app.ui.pullfresh.RefreshSpinCallback;
import app.ui.pullfresh.RefreshCancelCallback;
import app.ui.pullfresh.RefreshReleaseCallback;
import app.ui.pullfresh.RefreshReturnCallback;

/**
 * Pull-to-refresh container around one list (its last child), with the indicator above it.
 * Statuses: 0 idle, 1 pulling, 2 going back without refresh, 3 settling at the indicator's height,
 * 5 refreshing (the listener is called), 6 going back after the refresh. A pull released past the
 * indicator's height refreshes.
 */
public class RefreshableLayout extends FrameLayout {
    public RefreshIndicatorView indicatorView;
    public OnRefreshListener refreshListener;
    public int refreshStatus;
    /**
     * Set together with dragOffset on every pull move.
     */
    public float targetOffset;
    public float dragOffset;
    /**
     * Recorded on ACTION_DOWN, which the intercept sees before any child does.
     */
    public float downY;
    /**
     * The platform's minimum travel before a move counts as a drag.
     */
    public final int touchSlop;

    public interface RefreshCallback {
        void onUpdate(float value);

        void onFinish();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RefreshableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorView = new RefreshIndicatorView(context);
        // A fixed height of 48dp, for example 144px at density 3. This height is also the release
        // threshold and the settle position.
        addView(indicatorView, LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setTargetOffset(RefreshableLayout layout, float offset) {
        layout.targetOffset = offset;
    }

    public static float getTargetOffset(RefreshableLayout layout) {
        return layout.targetOffset;
    }

    public static void setDragOffset(RefreshableLayout layout, float offset) {
        layout.dragOffset = offset;
    }

    public static float getDragOffset(RefreshableLayout layout) {
        return layout.dragOffset;
    }

    public static RefreshIndicatorView getIndicatorView(RefreshableLayout layout) {
        return layout.indicatorView;
    }

    public static void setRefreshStatus(RefreshableLayout layout, int status) {
        layout.refreshStatus = status;
    }

    /** Moves the list down by the drag offset, the indicator just above it. */
    public static void updateOffset(RefreshableLayout layout) {
        // The last child is the list.
        layout.getChildAt(layout.getChildCount() - 1).setTranslationY(layout.dragOffset);
        // Keeps the indicator's bottom on the list's top. For example, an offset of 30 with a
        // height of 144 gives -114, and at 0 the indicator sits fully above the layout.
        layout.indicatorView.setTranslationY(layout.dragOffset - layout.indicatorView.getHeight());
    }

    /** Animates from one value to another, each step handed to the callback of that status. */
    public void animateToOffset(int status, float from, float to) {
        RefreshCallback callback;
        if (status == 2) {
            callback = new RefreshCancelCallback(this);
        } else if (status == 5) {
            callback = new RefreshSpinCallback(this);
            // The listener is called synchronously when the refresh animation starts, before the
            // animator runs. Status 3 does not call it.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (status == 6) {
            // Passes the share of the target already covered, for example 72 / 144 = 0.5. It uses
            // 0 when the target is not positive, which avoids dividing by zero.
            callback = new RefreshReturnCallback(this, to, to > 0 ? dragOffset / to : 0);
        } else {
            callback = new RefreshReleaseCallback(this);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        // The refresh animation lasts 800 ms and every other animation lasts 300 ms.
        animator.setDuration(status == 5 ? 800 : 300);
        // Statuses 5 and 6 use OffsetAnimationListener, while 2, 3 and any other status use
        // OffsetUpdateListener.
        animator.addUpdateListener(status >= 5 ? new OffsetAnimationListener(this, callback)
                : new OffsetUpdateListener(this, callback));
        // The end listener also gets the status of this run.
        animator.addListener(new OffsetEndListener(this, callback, status));
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Steals the gesture only under four conditions: the event is a move, the layout is idle,
        // the finger is more than touchSlop below its down point, and the list cannot scroll
        // further up. Upward moves and moves during an animation stay with the list.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && refreshStatus == 0 && ev.getY() - downY > touchSlop
                && !getChildAt(getChildCount() - 1).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The first accepted move turns idle into pulling. Moves during statuses 2 and up are
        // ignored.
        if (action == MotionEvent.ACTION_MOVE && refreshStatus <= 1) {
            refreshStatus = 1;
            // Half the finger's travel gives resistance, and the clamp at 0 keeps the list from
            // moving above its rest. For example, a finger 200px below downY gives 100.
            dragOffset = targetOffset = Math.max(0, (ev.getY() - downY) / 2);
            indicatorView.setStatusAndAnimatorDistance(1, dragOffset);
            indicatorView.invalidate();
            updateOffset(this);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && refreshStatus == 1) {
            // With a 144px indicator, a release at 150 gives status 3, which settles to 144. A
            // release at 100 gives status 2, which returns to 0.
            refreshStatus = dragOffset >= indicatorView.getHeight() ? 3 : 2;
            animateToOffset(refreshStatus, dragOffset, refreshStatus == 3 ? indicatorView.getHeight() : 0);
        }
        // Claims every event so that the rest of the gesture keeps arriving here.
        return true;
    }
}
