/*
 * Holds the layout, the callback and the status the animation was started with. The status is
 * fixed at construction and decides at the end whether a follow-up animation is started.
 */
package app.ui.pullfresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 偏移量动画结束监听器
 *
 * 动画结束时调用回调的onFinish；刷新动画（状态5）结束后进入状态6，动画回到顶部
 */
public class OffsetEndListener extends AnimatorListenerAdapter {
    public final RefreshableLayout layout;
    public final RefreshableLayout.RefreshCallback callback;
    public final int status;

    public OffsetEndListener(RefreshableLayout layout, RefreshableLayout.RefreshCallback callback, int status) {
        this.layout = layout;
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onFinish runs for every status, before any status change.
        callback.onFinish();
        // Only status 5 chains a further step: the status becomes 6 before the next offset
        // animation starts.
        if (status == 5) {
            RefreshableLayout.setRefreshStatus(layout, 6);
            // The indicator's height is read when the animation ends, so it reflects the layout at
            // that moment.
            layout.animateToOffset(6, 0, RefreshableLayout.getIndicatorView(layout).getHeight());
        }
    }
}
