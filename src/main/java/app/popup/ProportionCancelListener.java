/*
 * Cancel handler for the proportion dialog; it applies nothing, so the dialog just closes.
 */
package app.popup;

import android.content.DialogInterface;

public class ProportionCancelListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ProportionCancelListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
