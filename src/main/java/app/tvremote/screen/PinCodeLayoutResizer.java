/*
 * Runnable that sets the pin input field's height to its container's measured height.
 */
package app.tvremote.screen;

import com.brinetix.sender.util.InputCodeLayout;

public class PinCodeLayoutResizer implements Runnable
{
    public final InputCodeLayout layout;

    public PinCodeLayoutResizer(InputCodeLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        // The measured height is 0 until the container has been measured, so this has to run after
        // a layout pass; run earlier, it sets the height to 0.
        InputCodeLayout.getInputField(layout).setHeight(InputCodeLayout.getInputContainer(layout).getMeasuredHeight());

    }
}
