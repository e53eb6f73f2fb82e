package com.brinetix.tvmirrorclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.brinetix.sender.util.InputCodeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinCodeInputDialogTest {

    @Test
    public void padFillsCodeAndOkHandsItOn() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final String[] submitted = new String[1];
        PinCodeInputDialog pin = new PinCodeInputDialog(activity, new PinCodeInputDialog.OnSubmitListener() {
            @Override
            public boolean onSubmit(AlertDialog dialog, String code) {
                submitted[0] = code;
                return true;
            }
        });
        AlertDialog dialog = pin.show();
        pin.digit1Button.performClick();
        pin.digit2Button.performClick();
        pin.digit3Button.performClick();
        assertFalse(pin.okButton.isEnabled());
        pin.digit4Button.performClick();
        assertTrue(pin.okButton.isEnabled());
        pin.digit5Button.performClick();
        assertEquals("1234", pin.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        TextView lastBox = (TextView) InputCodeLayout.getInputContainer(pin.codeLayout).getChildAt(3);
        assertEquals("4", lastBox.getText().toString());

        pin.backspaceButton.performClick();
        assertFalse(pin.okButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lastBox.getText().toString());

        pin.digit4Button.performClick();
        pin.okButton.performClick();
        assertEquals("1234", submitted[0]);
        assertFalse(dialog.isShowing());
    }
}
