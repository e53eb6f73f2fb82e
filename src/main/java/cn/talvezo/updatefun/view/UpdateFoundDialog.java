/*
 * Activity that announces a new version, titles itself with the configured version name and code,
 * and gives its two buttons to YesClickListener and NoClickListener, each of which receives this
 * activity. When destroyed, it clears UpdateConfig.dialogShowing if dialogs are enabled.
 */
package cn.talvezo.updatefun.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import updatefun.lib.core.R;
import updatefun.lib.core.config.UpdateConfig;
import updatefun.lib.core.listener.YesClickListener;
import updatefun.lib.core.listener.NoClickListener;

public class UpdateFoundDialog extends Activity {

    public TextView yesButton;
    public TextView noButton;
    public TextView titleView;
    public TextView messageView;
    /**
     * Set to this activity in onCreate; getDialogContext returns it, so it is null before onCreate
     * runs.
     */
    public Context dialogContext;

    public static Context getDialogContext(UpdateFoundDialog dialog) {
        return dialog.dialogContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        dialogContext = this;

        yesButton = (TextView) findViewById(R.id.updatedialog_yes);
        noButton = (TextView) findViewById(R.id.updatedialog_no);
        titleView = (TextView) findViewById(R.id.title);

        // The title is new_version_found followed by the name and code, for example "2.1(21)".
        titleView.setText(getResources().getString(R.string.new_version_found) + UpdateConfig.versionName + "(" + UpdateConfig.versionCode + ")");

        yesButton.setOnClickListener(new YesClickListener(this));
        noButton.setOnClickListener(new NoClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (UpdateConfig.dialogEnabled) {
            UpdateConfig.dialogShowing = false;
        }
    }

}
