/*
 * Stores the tapped list index in proportion; nothing is applied until the confirm button is
 * pressed.
 */
package app.popup;

import android.content.DialogInterface;

public class ProportionChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ProportionChoiceListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.proportion = which;
    }
}
