/*
 * Passes the resolution index to ServiceController.setVideoDimension: the list position last
 * tapped, or the value buildResolutionDialog loaded if none was tapped.
 */
package app.popup;

import android.content.DialogInterface;

import app.control.ServiceController;

public class ResolutionConfirmListener implements DialogInterface.OnClickListener {
    public final SettingsMenu owner;

    public ResolutionConfirmListener(SettingsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceController.getInstance().setVideoDimension(this.owner.resolution);
    }
}
