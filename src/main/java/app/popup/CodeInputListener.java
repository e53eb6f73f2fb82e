/*
 * Receives the finished code from InputCodeLayout and stores it in the shared AppState.PIN_CODE,
 * where ConfirmClickListener reads it.
 */
package app.popup;

import app.config2.AppState;
import com.brinetix.sender.util.InputCodeLayout;

public class CodeInputListener implements InputCodeLayout.InputCodeCallback {
    public final AuthCodeDialog dialogHelper;

    public CodeInputListener(AuthCodeDialog dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onInputComplete(String code) {
        // Overwrites any earlier value; nothing is stored until the layout reports completion.
        AppState.PIN_CODE = code;
    }
}
