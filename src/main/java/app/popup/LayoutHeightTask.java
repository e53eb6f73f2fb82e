/*
 * Sets the layout's input field height to its container's measured height; it must run after
 * measurement, before which that height is zero.
 */
package app.popup;

import com.brinetix.sender.util.InputCodeLayout;

public class LayoutHeightTask implements Runnable {
    public final InputCodeLayout layout;

    public LayoutHeightTask(InputCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        InputCodeLayout.getInputField(this.layout).setHeight(InputCodeLayout.getInputContainer(this.layout).getMeasuredHeight());
    }
}
