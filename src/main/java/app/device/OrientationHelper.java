/*
 * Maps accelerometer x and y readings to a rotation in degrees, judged by the stronger axis.
 */
package app.device;

public class OrientationHelper {
    public static int computeRotation(float x, float y) {
        int degrees;
        // x must exceed 4 in size and y must exceed 7; for example, x=5, y=2 gives 270, while x=3,
        // y=1 gives 0.
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4.0F) {
                degrees = 270;
            } else if (x < -4.0F) {
                degrees = 90;
            } else {
                degrees = 0;
            }
        } else if (y > 7.0F) {
            degrees = 0;
        } else if (y < -7.0F) {
            degrees = 180;
        } else {
            degrees = 0;
        }
        return degrees;
    }
}
