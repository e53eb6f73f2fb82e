/*
 * Applies the chosen projection mode: proportional scaling is turned on only for index MODE_SECOND
 * (1), and off for index 0.
 */
package app.popup;

import android.content.DialogInterface;

import app.control.ServiceController;

public class ProportionConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ProportionConfirmListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceController.getInstance().setProportionalScale(this.owner.proportion == SettingsMenu.MODE_SECOND);
    }
}
