package app.popup;

/**
 * 验证码对话框的确认回调
 *
 */
public interface CodeCallback {
    /**
     * 已输入验证码并点击确认
     */
    void onVerified();
}
