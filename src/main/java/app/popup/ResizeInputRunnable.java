/*
 * Sets the layout's input field height to the measured height of its input container.
 */
package app.popup;

import com.brinetix.sender.util.InputCodeLayout;

public class ResizeInputRunnable implements Runnable {
    public final InputCodeLayout layout;

    public ResizeInputRunnable(InputCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // getMeasuredHeight stays 0 until the container has been measured, so this has to run
        // after a layout pass to have any effect.
        InputCodeLayout.getInputField(layout)
                .setHeight(InputCodeLayout.getInputContainer(layout).getMeasuredHeight());
    }
}
