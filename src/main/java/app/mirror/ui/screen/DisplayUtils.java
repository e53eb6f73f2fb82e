package app.mirror.ui.screen;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts dp to whole pixels by the display density, rounded, e.g. 320dp is 640px at 2.0.
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 0.5dp at density 1.0 gives 1px, where truncation would give
        // 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
