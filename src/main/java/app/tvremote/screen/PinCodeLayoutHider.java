/*
 * Wraps InputCodeLayout.hideInput for one layout in a Runnable, so hiding the pin input can be
 * handed off and run later.
 */
package app.tvremote.screen;

import com.brinetix.sender.util.InputCodeLayout;

public class PinCodeLayoutHider implements Runnable
{
    public final InputCodeLayout layout;

    public PinCodeLayoutHider(InputCodeLayout layout)
    {
        this.layout = layout;
    }


    @Override
    public void run()
    {
        InputCodeLayout.hideInput(layout);
    }
}
