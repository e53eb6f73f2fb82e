/*
 * Handles "no" on the update dialog by finishing the dialog it was built with, with nothing
 * started.
 */
package updatefun.lib.core.listener;

import android.view.View;

import cn.talvezo.updatefun.view.UpdateFoundDialog;

/** "No" on the update dialog: closes it. */
public class NoClickListener implements View.OnClickListener {
    public final UpdateFoundDialog dialog;

    public NoClickListener(UpdateFoundDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
