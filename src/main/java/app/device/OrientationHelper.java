package app.device;

public class OrientationHelper {
    /**
     * Picks the axis with the larger magnitude; readings below the threshold on that axis fall
     * back to 0.
     */
    public static int computeRotation(float x, float y) {
        int i;
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4.0F) {
                i = 270;
            } else if (x < -4.0F) {
                i = 90;
            } else {
                i = 0;
            }
        } else if (y > 7.0F) {
            i = 0;
        } else if (y < -7.0F) {
            i = 180;
        } else {
            i = 0;
        }
        return i;
    }
}
