/*
 * Counts taps on a view of the about screen, using a count kept in AboutActivity. At five or more
 * taps it resets the count, starts the settings screen from the activity's context and closes the
 * about screen.
 */
package eshow.sender.listeners;

import android.view.View;

import com.brinetix.sender.AboutActivity;
import com.brinetix.sender.component.settingActivity;

public class DeveloperModeClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public DeveloperModeClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AboutActivity.incrementClickCount(activity);
        // Five taps open the settings screen
        if (AboutActivity.getClickCount(activity) >= 5) {
            // The count goes back to zero before leaving, so a later visit needs five new taps.
            AboutActivity.setClickCount(activity, 0);
            settingActivity.start(AboutActivity.getActivityContext(activity));
            activity.finish();
        }
    }
}
