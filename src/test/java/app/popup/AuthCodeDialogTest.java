/*
 * Shows the PIN dialog on a bare activity before each test and presses its buttons. A full
 * four-digit code must be stored in AppState.PIN_CODE and verified once, an empty or three-digit
 * code must not be verified, and the negative button must leave the stored code null.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brinetix.sender.util.InputCodeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.R;
import app.config2.AppState;

@RunWith(RobolectricTestRunner.class)
public class AuthCodeDialogTest {
    int verified;
    AlertDialog dialog;
    InputCodeLayout codeLayout;

    @Before
    public void showDialog() {
        // PIN_CODE is static and survives from one test to the next, so each test starts from
        // null.
        AppState.PIN_CODE = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthCodeDialog.getInstance().showCodeDialog(activity, new CodeCallback() {
            @Override
            public void onVerified() {
                verified++;
            }
        });
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        codeLayout = (InputCodeLayout) dialog.findViewById(R.id.inputCodeLayout);
    }

    private void press(int which) {
        dialog.getButton(which).performClick();
        // The click may post its work, so the main looper is idled before any state is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completedCodeIsVerified() {
        InputCodeLayout.getInputField(codeLayout).setText("4821");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4821", AppState.PIN_CODE);
        assertEquals(1, verified);
    }

    @Test
    public void completeWithoutFullCodeDoesNotVerify() {
        // Pressing first with an empty field and then with three digits checks that neither
        // attempt calls onVerified.
        press(DialogInterface.BUTTON_POSITIVE);
        InputCodeLayout.getInputField(codeLayout).setText("482");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, verified);
    }

    @Test
    public void exitClearsStoredCode() {
        InputCodeLayout.getInputField(codeLayout).setText("4821");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(AppState.PIN_CODE);
    }
}
