/*
 * Stores the tapped list index in resolution; nothing is applied until the confirm button is
 * pressed.
 */
package app.popup;

import android.content.DialogInterface;

public class ResolutionChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ResolutionChoiceListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.resolution = which;
    }
}
