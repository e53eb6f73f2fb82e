package app.popup;

import com.brinetix.sender.util.InputCodeLayout;

/**
 * Runnable that defers InputCodeLayout.refreshLayout on one layout until a handler or view queue
 * runs it.
 */
public class LayoutRefreshTask implements Runnable {
    public final InputCodeLayout layout;

    public LayoutRefreshTask(InputCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        InputCodeLayout.refreshLayout(this.layout);
    }
}
