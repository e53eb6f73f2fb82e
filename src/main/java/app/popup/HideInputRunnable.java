/*
 * Wraps a call to the static InputCodeLayout.hideInput for one layout as a Runnable, so that call
 * can be queued to run later.
 */
package app.popup;

import com.brinetix.sender.util.InputCodeLayout;

public class HideInputRunnable implements Runnable {
    public final InputCodeLayout layout;

    public HideInputRunnable(InputCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        InputCodeLayout.hideInput(layout);
    }
}
