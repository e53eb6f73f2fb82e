package app.tvremote.screen;

import com.brinetix.tvmirrorclient.utils.PinCodeLayout;

public class PinCodeLayoutHider implements Runnable
{
    public final PinCodeLayout layout;

    public PinCodeLayoutHider(PinCodeLayout layout)
    {
        this.layout = layout;
    }


    @Override
    public void run()
    {
        // Runnable wrapper so hiding can be posted to a view or handler.
        PinCodeLayout.hide(layout);
    }
}
