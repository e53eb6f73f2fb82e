/*
 * Reads the full physical size of the default display in pixels, including areas taken by system
 * bars, and returns it as a ScreenResolution of width and height.
 */
package app.tvremote.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils
{
    public static ScreenResolution getRealScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();

        display.getRealMetrics(realMetrics);

        // Width and height follow the current rotation, so they swap between portrait and
        // landscape.
        return new ScreenResolution(realMetrics.widthPixels, realMetrics.heightPixels);
    }

    /**
     * Returns the same real size as getRealScreenSize, system bars included.
     */
    public static ScreenResolution getScreenSize(Context context)
    {
        return getRealScreenSize(context);
    }
}
