/*
 * A Runnable that calls startSearch on the activity's searcher to begin device discovery. Its body
 * matches the resume and retry tasks.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

public class DeviceListStartTask implements Runnable {
    public final DeviceListActivity activity;

    public DeviceListStartTask(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceListActivity.getSearcher(activity).startSearch();
    }
}
