package app.popup;

import com.brinetix.sender.util.PinCodeLayout;

/**
 * Runnable that defers PinCodeLayout.refreshLayout on one layout until a handler or view queue
 * runs it.
 */
public class LayoutRefreshTask implements Runnable {
    public final PinCodeLayout layout;

    public LayoutRefreshTask(PinCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        PinCodeLayout.refreshLayout(this.layout);
    }
}
