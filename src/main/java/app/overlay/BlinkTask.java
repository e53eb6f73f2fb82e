/*
 * Toggles the overlay dot's color once; BlinkHandler posts one per blink message.
 */
package app.overlay;

public class BlinkTask implements Runnable {
    public final PopPointView.BlinkHandler handler;

    public BlinkTask(PopPointView.BlinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.outer.blink();
    }
}
