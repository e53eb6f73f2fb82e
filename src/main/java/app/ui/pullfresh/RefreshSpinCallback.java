/*
 * Animates only the target offset and the indicator in status 5, redrawing the indicator each
 * frame. The drag offset and child position are not touched, so the content stays where it is.
 */
package app.ui.pullfresh;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 状态5的指示器动画回调
 * 
 * 动画中更新刷新指示器状态和动画距离
 */
public class RefreshSpinCallback implements RefreshableLayout.RefreshCallback {
    public final RefreshableLayout layout;

    public RefreshSpinCallback(RefreshableLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onUpdate(float value) {
        // 更新目标偏移量
        RefreshableLayout.setTargetOffset(layout, value);
        // 设置指示器状态为5并更新动画距离
        RefreshableLayout.getIndicatorView(layout).setStatusAndAnimatorDistance(5, RefreshableLayout.getTargetOffset(layout));
        // 重绘指示器
        RefreshableLayout.getIndicatorView(layout).invalidate();
    }

    /**
     * Nothing is reset on finish, so the status and offsets keep their last values until another
     * callback or call changes them.
     */
    @Override
    public void onFinish() {
        // 空实现
    }
}
