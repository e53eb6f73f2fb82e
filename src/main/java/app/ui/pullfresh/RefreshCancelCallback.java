/*
 * Drives an animation in which the drag offset and target offset move together and the indicator
 * is drawn in status 2. Afterwards it returns the layout to refresh status 0 with both offsets and
 * the indicator at 0.
 */
package app.ui.pullfresh;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 状态2的刷新动画回调
 * 
 * 动画结束后重置所有状态
 */
public class RefreshCancelCallback implements RefreshableLayout.RefreshCallback {
    public final RefreshableLayout layout;

    public RefreshCancelCallback(RefreshableLayout layout) {
        this.layout = layout;
    }

    /**
     * Both offsets take the same animated value. The indicator reads the target offset back only
     * after it is set, so it gets this frame's value.
     */
    @Override
    public void onUpdate(float value) {
        // 更新拖拽偏移量为动画值
        RefreshableLayout.setDragOffset(layout, value);
        // 更新目标偏移量
        RefreshableLayout.setTargetOffset(layout, value);
        // 设置指示器状态为2
        RefreshableLayout.getIndicatorView(layout).setStatusAndAnimatorDistance(2, RefreshableLayout.getTargetOffset(layout));
        // 重绘指示器
        RefreshableLayout.getIndicatorView(layout).invalidate();
        // 更新子视图偏移
        RefreshableLayout.updateOffset(layout);
    }

    /**
     * The drag offset is zeroed before the target offset copies it, so the target also ends at 0;
     * reversing the two steps would copy the old drag offset.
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
