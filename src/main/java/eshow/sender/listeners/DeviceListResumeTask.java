/*
 * A Runnable that starts device discovery by calling startSearch on the activity's searcher. Its
 * body is the same as the retry and start tasks.
 */
package eshow.sender.listeners;

import com.brinetix.sender.DeviceListActivity;

public class DeviceListResumeTask implements Runnable {
    public final DeviceListActivity activity;

    public DeviceListResumeTask(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DeviceListActivity.getSearcher(activity).startSearch();
    }
}
