/*
 * Draws finger strokes as a smoothed Path and, while isControling is true, mirrors each gesture to
 * TvRemoteActivity.instance. initView sets that flag on every construction. On touch-down the
 * brush size, colour and eraser flag are sent, then every down, move and up event. onDraw paints
 * only the live hintPath. On lift the path is also stamped into the offscreen viewBitmap through
 * viewCanvas, and the path is cleared right away in eraser mode or by an IdleResetTask posted 1500
 * ms later. The bitmap starts at 1x1 and is rebuilt at the real size in onSizeChanged.
 */
package com.brinetix.tvmirrorclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SyncPaintView extends View {

    /**
     * Offscreen copy of committed strokes; onDraw never paints it.
     */
    public Bitmap viewBitmap;
    public Canvas viewCanvas;
    public int viewWidth = 1;
    public int viewHeight = 1;
    public Paint drawPaint;

    /**
     * Stroke width for normal drawing; eraser mode uses a fixed width of 40 instead.
     */
    public int brushSize = 4;
    public int mColor = Color.MAGENTA;
    /**
     * Gates event forwarding and the delayed clearing after a stroke.
     */
    public boolean isControling;

    public SyncPaintView(Context context) {
        super(context);
        initView(context);
    }
    public SyncPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SyncPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every stroke since the last clear accumulates here, because startStroke adds a new subpath
     * instead of replacing the old one.
     */
    public Path hintPath;
    public boolean isRubber = false;

    /**
     * Eraser mode switches the paint to CLEAR at width 40 and drops the current path; leaving it
     * restores normal blending and brushSize. A later setPenSize replaces the width 40 even while
     * the eraser is on.
     */
    public void setEraser(boolean rubber){
        isRubber = rubber;

        if(isRubber){
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            drawPaint.setStrokeWidth(40);
            resetPath();
        }else{
            drawPaint.setXfermode(null);
            drawPaint.setStrokeWidth(brushSize);
        }
    }

    public void setPenColor(int color){
        mColor = color;
        drawPaint.setColor(mColor);
    }

    public void setPenSize(int pixels){
        brushSize = pixels;
        drawPaint.setStrokeWidth(brushSize);
    }

    /**
     * Called from each constructor; it sets up round-capped, anti-aliased stroke paint, a 1x1
     * bitmap with its canvas, and an empty path.
     */
    private void initView(Context context) {
        if(drawPaint == null){
            drawPaint = new Paint();
        }
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(brushSize);

        isControling = true;
        if(isControling){
            drawPaint.setColor(mColor);
        }

        if (viewBitmap != null && !viewBitmap.isRecycled()) {
            viewBitmap.recycle();
        }

        viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        viewCanvas.drawColor(Color.TRANSPARENT);
        hintPath = new Path();
    }

    /**
     * Only the live path is painted, so a stroke vanishes from view once hintPath is cleared.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(hintPath, drawPaint);
    }

    /**
     * The new size is stored before resetBitmap so that the bitmap is created at the view's real
     * dimensions.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        resetBitmap();
    }

    /**
     * Forwarding comes before local drawing, and on touch-down the settings are sent before the
     * touch, so the receiver gets the brush first. Always returning true keeps the gesture's later
     * events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isControling) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TvRemoteActivity.instance.sendSetting(brushSize, mColor, isRubber);
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_MOVE) {
                TvRemoteActivity.instance.sendTouch(event);
            }
        }
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startStroke(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with exactly three pointers while controlling does not extend the path;
                // every other move extends it and redraws.
                if (!isControling || event.getPointerCount() != 3) {
                    extendStroke(touchX, touchY);
                    invalidate();
                    break;
                }
                break;
            // The task posted for 1500 ms clears only if no touch is in progress and more than
            // 1000 ms have passed since the last lift. Example: a lift at 0 ms is cleared at 1500;
            // if a second lift happens at 1200 ms, the first task sees only 300 ms and keeps the
            // path, and the second task clears it at 2700.
            case MotionEvent.ACTION_UP:
                commitLine(touchX, touchY);
                if (isControling) {
                    lastTouchTime = System.currentTimeMillis();
                    isTouching = false;
                    if (isRubber) {
                        resetPath();
                    } else {
                        postDelayed(new IdleResetTask(this), 1500);
                    }
                } else {
                    invalidate();
                }
                return true;
        }
        return true;
    }

    public void setAlpha(int i) {
        drawPaint.setAlpha(i);
    }

    // Clears the drawn stroke once no new touch has happened for over a second.
    class IdleResetTask implements Runnable {

        /**
         * Used only to invalidate; isTouching and lastTouchTime are read from the enclosing view
         * instance.
         */
        public SyncPaintView owner;

        public IdleResetTask(SyncPaintView controlView) {
            this.owner = controlView;
        }


        @Override
        public void run() {
            if (!isTouching) {
                if (System.currentTimeMillis() - lastTouchTime > 1000) {
                    hintPath.reset();
                    // Leaves the path holding a zero-radius circle at the origin instead of an
                    // empty path, as resetCanvas and resetPath also do.
                    hintPath.addCircle(0.0f, 0.0f, 0.0f, Path.Direction.CCW);
                    owner.invalidate();
                }
            }
        }
    }

    /**
     * Replaces the bitmap only when a live one exists, reusing viewCanvas through setBitmap; the
     * path is cleared either way.
     */
    public void resetCanvas() {
        if (viewBitmap != null && !viewBitmap.isRecycled()) {
            viewBitmap.recycle();
            viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            viewCanvas.setBitmap(viewBitmap);
        }
        if (hintPath != null) {
            hintPath.reset();
            hintPath.addCircle(0.0f, 0.0f, 0.0f, Path.Direction.CCW);
        }
        invalidate();
    }

    public void resetPath() {
        hintPath.reset();
        hintPath.addCircle(0.0f, 0.0f, 0.0f, Path.Direction.CCW);
        invalidate();
    }
    /**
     * A move of 4 px or less on both axes is ignored, so tiny jitters do not add curve segments.
     */
    private static final float TOUCH_TOLERANCE = 4f;
    public boolean isTouching;
    public long lastTouchTime;
    public float mX, mY;

    private void startStroke(float x, float y){
        hintPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    /**
     * Example: with the last point at (10,10) and a move to (20,10), dx is 10 > 4, so a quadratic
     * curve runs with control point (10,10) to the midpoint (15,10), and (20,10) becomes the new
     * last point.
     */
    private void extendStroke(float x, float y){
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
            hintPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }
    /**
     * Finishes at the lift point, then stamps the whole accumulated path, including earlier
     * strokes not yet cleared, onto viewBitmap; while controlling, the last point is reset to
     * (0,0).
     */
    private void commitLine(float x, float y){
        hintPath.lineTo(x, y);
        viewCanvas.drawPath(hintPath, drawPaint);
        if(isControling){
            invalidate();
            mX = 0;
            mY = 0;
        }
    }

    /**
     * These static accessors come in pairs that return the same two fields: the touch flag, the
     * last lift time and the path.
     */
    public static boolean isPressed(SyncPaintView controlView) {
        return controlView.isTouching;
    }

    public static long getLastStrokeTime(SyncPaintView controlView) {
        return controlView.lastTouchTime;
    }

    public static Path getCurrentPath(SyncPaintView controlView) {
        return controlView.hintPath;
    }

    public static Path getStrokePath(SyncPaintView controlView) {
        return controlView.hintPath;
    }

    public static long getLastTouchTime(SyncPaintView controlView) {
        return controlView.lastTouchTime;
    }

    public static boolean isTouching(SyncPaintView controlView) {
        return controlView.isTouching;
    }

    /**
     * Unlike resetCanvas, it always builds a new bitmap and canvas at the current size and leaves
     * the path truly empty; hintPath is non-null here because initView creates it before any size
     * change.
     */
    public void resetBitmap() {
        if (viewBitmap != null && !viewBitmap.isRecycled()) {
            viewBitmap.recycle();
        }
        viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        hintPath.reset();
        invalidate();
    }
}
