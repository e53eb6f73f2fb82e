/*
 * Animates the target offset and derives the drag offset from it, drawing the indicator in status
 * 6 and moving the content each frame. On finish it resets the status and both offsets to 0, as
 * RefreshCancelCallback does.
 */
package app.ui.pullfresh;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 状态6的指示器动画回调
 * 
 * 动画结束后重置所有状态
 */
public class RefreshReturnCallback implements RefreshableLayout.RefreshCallback {
    public final RefreshableLayout layout;
    public final float startDistance;
    public final float factor;

    public RefreshReturnCallback(RefreshableLayout layout, float startDistance, float factor) {
        this.layout = layout;
        this.startDistance = startDistance;
        this.factor = factor;
    }

    /**
     * The drag offset is (startDistance - value) * factor. With startDistance 200 and factor 0.5,
     * a value of 200 gives 0, 100 gives 50, and 0 gives 100. The target offset is set before the
     * indicator reads it back.
     */
    @Override
    public void onUpdate(float value) {
        // 更新目标偏移量
        RefreshableLayout.setTargetOffset(layout, value);
        // 根据起始距离和因子计算拖拽偏移量
        RefreshableLayout.setDragOffset(layout, (startDistance - value) * factor);
        // 设置指示器状态为6并更新动画距离
        RefreshableLayout.getIndicatorView(layout).setStatusAndAnimatorDistance(6, RefreshableLayout.getTargetOffset(layout));
        // 重绘指示器
        RefreshableLayout.getIndicatorView(layout).invalidate();
        // 更新子视图偏移
        RefreshableLayout.updateOffset(layout);
    }

    /**
     * The drag offset is zeroed before the target offset copies it, so both end at 0.
     */
    @Override
    public void onFinish() {
        // 重置刷新状态为0
        RefreshableLayout.setRefreshStatus(layout, 0);
        // 重置拖拽偏移量
        RefreshableLayout.setDragOffset(layout, 0);
        // 重置目标偏移量
        RefreshableLayout.setTargetOffset(layout, RefreshableLayout.getDragOffset(layout));
        // 重置指示器状态
        RefreshableLayout.getIndicatorView(layout).setStatusAndAnimatorDistance(0, 0);
    }
}
