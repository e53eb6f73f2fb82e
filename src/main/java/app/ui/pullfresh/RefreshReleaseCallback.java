/*
 * Animates only the drag offset, moving the content through updateOffset while the target offset
 * and indicator stay as they are. When done, it sets status 5 and starts a further animateToOffset
 * with status 5, the indicator's height and the current target offset.
 */
package app.ui.pullfresh;

import com.brinetix.sender.pullfresh.RefreshableLayout;

/**
 * 拖拽偏移动画回调
 * 
 * 动画结束后进入状态5，并动画到指示器高度
 */
public class RefreshReleaseCallback implements RefreshableLayout.RefreshCallback {
    public final RefreshableLayout layout;

    public RefreshReleaseCallback(RefreshableLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onUpdate(float value) {
        // 更新拖拽偏移量为动画值
        RefreshableLayout.setDragOffset(layout, value);
        // 更新子视图偏移
        RefreshableLayout.updateOffset(layout);
    }

    @Override
    public void onFinish() {
        // 设置刷新状态为5
        RefreshableLayout.setRefreshStatus(layout, 5);
        // 动画到刷新指示器高度
        layout.animateToOffset(5, RefreshableLayout.getIndicatorView(layout).getHeight(), RefreshableLayout.getTargetOffset(layout));
    }
}
