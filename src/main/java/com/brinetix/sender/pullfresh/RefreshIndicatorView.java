package com.brinetix.sender.pullfresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.R;

/**
 * The pull indicator: a ring that fills as the list is pulled (full at its own height), and a
 * turning arc in the accent colour while refreshing (status 5). Idle (status 0) shows nothing.
 */
public class RefreshIndicatorView extends View {
    public int status;
    public float distance;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ring = new RectF();

    public RefreshIndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, scaled to the screen's density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setStatusAndAnimatorDistance(int status, float distance) {
        this.status = status;
        this.distance = distance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while idle or before layout. A zero height would also divide by zero in
        // the fill below.
        if (status == 0 || getHeight() == 0) {
            return;
        }
        // The ring's diameter is half the height: a 48 dp indicator gives a 24 dp ring.
        float r = getHeight() / 4f;
        ring.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setColor(getResources().getColor(status == 5 ? R.color.colorAccent : R.color.colorPrimary));
        if (status == 5) {
            // The arc turns 8 degrees per unit of distance: distance 50 starts it at 400 % 360 =
            // 40 degrees.
            canvas.drawArc(ring, distance * 8 % 360, 270, false, paint);
        } else {
            // Fills clockwise from the top. A pull of 24 on a 48-tall view gives 180 degrees,
            // capped at a full circle.
            canvas.drawArc(ring, -90, Math.min(1, distance / getHeight()) * 360, false, paint);
        }
    }
}
