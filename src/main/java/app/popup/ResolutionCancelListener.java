/*
 * Cancel handler for the resolution dialog; it applies nothing, so the dialog just closes.
 */
package app.popup;

import android.content.DialogInterface;

public class ResolutionCancelListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ResolutionCancelListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
