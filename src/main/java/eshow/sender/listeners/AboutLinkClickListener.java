/*
 * Opens the about screen when its view is clicked. The AppKeys key and secret are handed to
 * AboutActions first, so they are already set when start runs.
 */
package eshow.sender.listeners;

import android.view.View;

import com.brinetix.sender.AboutActivity;

import common.sdk.about.AboutActions;

public class AboutLinkClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AboutActions.setAppKeys(AppKeys.APP_KEY, AppKeys.APP_SECRET);
        AboutActions.start(activity);
    }
}
