/*
 * Quit item handler that closes the popup, calls refreshService when the service is running,
 * finishes all tracked activities and ends the process.
 */
package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import app.config2.AppState;
import app.control.ServiceController;

public class QuitClickListener implements View.OnClickListener {
    public final SettingsMenu menu;
    public final PopupWindow window;

    public QuitClickListener(SettingsMenu menu, PopupWindow window) {
        this.menu = menu;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        if (this.window != null && this.window.isShowing()) {
            this.window.dismiss();
        }
        if (ServiceController.getInstance().isServiceRunning()) {
            ServiceController.getInstance().refreshService();
        }
        AppState.finishAll();
        // Ends the process outright, so no code after this call runs.
        System.exit(0);
    }
}
