/*
 * Process-wide mutable settings for brush size, brush color and eraser size.
 */
package app.mirror.ui;

import android.graphics.Color;

public class PaintStyle {

    public static int brushSize = 10;
    public static int brushColor = Color.rgb(0xca,65,0x2e);

    public static int eraserSize = 50;
}
