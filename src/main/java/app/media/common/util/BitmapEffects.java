package app.media.common.util;

import android.graphics.Bitmap;

public class BitmapEffects {
    /**
     * Box blur: each pixel becomes the mean of the square of side 2 * radius + 1 around it (edges
     * clamped), as a horizontal then a vertical pass. Blurs into the bitmap itself when it may be
     * reused and is mutable, else into a copy.
     */
    public static Bitmap applyBlur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap out = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows and transposes. The second pass, given swapped sizes, therefore
        // blurs the original columns and transposes back to w x h.
        pixels = blurPass(blurPass(pixels, w, h, radius), h, w, radius);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs each row of a w x h image and returns the result transposed (h x w). */
    private static int[] blurPass(int[] in, int w, int h, int radius) {
        int[] out = new int[in.length];
        // Clamped edge samples count in n, so the border pixel weighs more near edges. Radius 2
        // gives n = 5.
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = x - radius; i <= x + radius; i++) {
                    int p = in[y * w + Math.max(0, Math.min(w - 1, i))];
                    // The unsigned shift keeps alpha in 0..255. A signed shift would make opaque
                    // pixels negative.
                    a += p >>> 24;
                    r += p >> 16 & 0xff;
                    g += p >> 8 & 0xff;
                    b += p & 0xff;
                }
                out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
