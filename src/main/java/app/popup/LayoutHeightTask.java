package app.popup;

import com.brinetix.sender.util.PinCodeLayout;

public class LayoutHeightTask implements Runnable {
    public final PinCodeLayout layout;

    public LayoutHeightTask(PinCodeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Copies the reference view's measured height onto the adjusted view. Run it after a
        // layout pass, because before measuring the height is zero.
        PinCodeLayout.getAdjustedView(this.layout).setHeight(PinCodeLayout.getReferenceView(this.layout).getMeasuredHeight());
    }
}
