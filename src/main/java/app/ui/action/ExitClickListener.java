/*
 * Ends the app on click. AppState.finishAll runs first, then System.exit(0) stops the process, so
 * no code after it runs.
 */
package app.ui.action;

import android.view.View;

import app.config2.AppState;
import com.brinetix.sender.component.settingActivity;

/**
 * 退出按钮点击监听器
 */
public class ExitClickListener implements View.OnClickListener {

    public final settingActivity activity;

    public ExitClickListener(settingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppState.finishAll();
        System.exit(0);
    }
}
