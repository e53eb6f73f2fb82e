/*
 * Draws a black disc filling the smaller side of the view, with the cover bitmap inside a circle
 * at 0.7 of the disc's radius. The whole view is spun by an animator on its rotation property.
 */
package com.lorvilia.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A black disc with the cover in a circle at its middle, turning once in 20 s while playing. */
public class DiscView extends View {
    public Bitmap cover;
    public ObjectAnimator rotation;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMusicCoverImage(Bitmap bitmap) {
        cover = bitmap;
        invalidate();
    }

    /**
     * The first call creates and starts the animator: 0 to 360 degrees over 20000 ms, linear,
     * repeating forever. Later calls resume it where pauseRotation left it.
     */
    public void startRotation() {
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(20000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        } else {
            rotation.resume();
        }
    }

    public void pauseRotation() {
        if (rotation != null) {
            rotation.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // The paint is shared by both circles, so the cover shader from the last draw is cleared
        // before the black disc is drawn.
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, r, paint);
        if (cover != null) {
            float inner = r * 0.7f;
            BitmapShader shader = new BitmapShader(cover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // The bitmap is scaled to a 2*inner square, so a cover that is not square is
            // stretched. For example, a 200x300 view gives r 100 and inner 70, and a 500x400 cover
            // is scaled by 0.28 and 0.35 and moved to (30, 80).
            m.setScale(2 * inner / cover.getWidth(), 2 * inner / cover.getHeight());
            m.postTranslate(cx - inner, cy - inner);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, inner, paint);
        }
    }
}
