/*
 * Menu click handler that closes the settings popup and opens the about screen.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.brinetix.sender.AboutActivity;

public class AboutClickListener implements View.OnClickListener {
    public final SettingsMenu menu;
    public final PopupWindow window;
    public final Context context;

    public AboutClickListener(SettingsMenu menu, PopupWindow window, Context context) {
        this.menu = menu;
        this.window = window;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The popup is closed first so it does not stay over the new screen; a null or hidden
        // window is left alone.
        if (this.window != null && this.window.isShowing()) {
            this.window.dismiss();
        }
        this.context.startActivity(new Intent(this.context, AboutActivity.class));
    }
}
