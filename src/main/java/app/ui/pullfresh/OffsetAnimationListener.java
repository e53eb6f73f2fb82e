/*
 * Forwards each frame of a ValueAnimator to a RefreshableLayout.RefreshCallback as a float,
 * letting the callback move offsets and the indicator.
 */
package app.ui.pullfresh;

import android.animation.ValueAnimator;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 偏移量动画监听器
 * 
 * 动画更新时把当前值传给回调
 */
public class OffsetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final RefreshableLayout layout;
    public final RefreshableLayout.RefreshCallback callback;

    public OffsetAnimationListener(RefreshableLayout layout, RefreshableLayout.RefreshCallback callback) {
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator such as ValueAnimator.ofFloat; an animator producing
        // another type throws ClassCastException here.
        callback.onUpdate((Float) animation.getAnimatedValue());
    }
}
