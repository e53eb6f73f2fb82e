/*
 * A Runnable that calls startSearch on the activity's searcher to search for devices again. Its
 * body matches the resume and start tasks.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

public class DeviceListRetryTask implements Runnable {
    public final DeviceListActivity activity;

    public DeviceListRetryTask(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceListActivity.getSearcher(activity).startSearch();
    }
}
