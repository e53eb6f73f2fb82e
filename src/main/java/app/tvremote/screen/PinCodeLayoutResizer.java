package app.tvremote.screen;

import com.brinetix.tvmirrorclient.utils.PinCodeLayout;

public class PinCodeLayoutResizer implements Runnable
{
    public final PinCodeLayout layout;

    public PinCodeLayoutResizer(PinCodeLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void run()
    {
        // Must run after layout so the input view has a measured height; before that it is 0.
        PinCodeLayout.getPinCodeText(layout).setHeight(PinCodeLayout.getInputView(layout).getMeasuredHeight());

    }
}
