package app.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the window's status bar (Android 5 and later; older systems keep theirs).
 */
public class StatusBar {

    /** statusBarAlpha (0-255) darkens the colour towards black; 0 keeps it as given. */
    public static void setStatusBarColor(Activity activity, int color, int statusBarAlpha) {
        // Older systems have no status bar colour to set, so the call does nothing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The window paints the bar's colour only with the flag below set and the translucent flag
        // cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // keep is the share of each channel left. Alpha 51 gives 0.8, so red 200 becomes 160, and
        // 255 gives black. The +0.5 rounds, and the colour's own alpha is kept.
        float keep = 1 - statusBarAlpha / 255f;
        window.setStatusBarColor(Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f)));
    }
}
