/*
 * Handles the dialog's exit button by clearing the shared AppState.PIN_CODE and then hiding the
 * soft keyboard through the code layout.
 */
package app.popup;

import android.content.DialogInterface;

import app.config2.AppState;
import com.brinetix.sender.util.InputCodeLayout;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final AuthCodeDialog dialogHelper;
    public final InputCodeLayout layout;

    public CancelClickListener(AuthCodeDialog dialogHelper, InputCodeLayout layout) {
        this.dialogHelper = dialogHelper;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // With the code cleared, a later confirm finds it empty and skips the callback.
        AppState.PIN_CODE = null;
        dialogHelper.hideKeyboard(layout);
    }
}
