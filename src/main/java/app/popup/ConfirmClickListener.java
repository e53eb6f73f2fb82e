/*
 * Handles the dialog's confirm button: if AppState.PIN_CODE holds a code, it notifies the
 * CodeCallback and then hides the soft keyboard.
 */
package app.popup;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.config2.AppState;
import com.brinetix.sender.util.InputCodeLayout;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AuthCodeDialog dialogHelper;
    public final CodeCallback callback;
    public final InputCodeLayout layout;

    public ConfirmClickListener(AuthCodeDialog dialogHelper, CodeCallback callback, InputCodeLayout layout) {
        this.dialogHelper = dialogHelper;
        this.callback = callback;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // TextUtils.isEmpty treats null and "" alike, so with no completed input neither the
        // callback nor the keyboard hide runs; the AlertDialog still closes on the button press.
        if (TextUtils.isEmpty(AppState.PIN_CODE)) {
            return;
        }
        callback.onVerified();
        dialogHelper.hideKeyboard(layout);
    }
}
