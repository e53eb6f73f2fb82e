/*
 * Settings-menu handler that closes the popup and opens the resolution dialog through
 * SettingsMenu.showResolution on the shared menu instance.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class ClarityClickListener implements View.OnClickListener {
    public final SettingsMenu menu;
    public final PopupWindow window;
    public final Context context;

    public ClarityClickListener(SettingsMenu menu, PopupWindow window, Context context) {
        this.menu = menu;
        this.window = window;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A null or already hidden popup is skipped; the dialog opens either way.
        if (this.window != null && this.window.isShowing()) {
            this.window.dismiss();
        }
        SettingsMenu.showResolution(this.menu, this.context);
    }
}
