package app.tvremote.screen;

/**
 * A screen's size in pixels.
 */
public class ScreenResolution {
    /**
     * No checks: zero or negative sizes are stored as given.
     */
    public int width;
    public int height;

    public ScreenResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
