package com.ll.fishreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a percentage from 0 to 100.
 */
public class CirclePercentView extends View {
    /**
     * The same Paint draws both rings, and its colour is switched between the two drawArc calls.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPercentage;

    /**
     * Draws a 2dp-wide ring: a light grey full circle, then an orange arc starting at the top
     * whose sweep is set by a clamped percentage. setPercentage stores the new value and requests
     * a redraw.
     */
    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
    }

    public void setPercentage(int percentage) {
        // Values outside 0-100 are clamped: 150 draws a full ring and -5 draws none.
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke width keeps the stroke inside the view, so the ring is not
        // clipped at its edges.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(0xF0, 0x5A, 0x3C));
        // -90 degrees is the top of the circle; each percent is 3.6 degrees, so 25 sweeps 90
        // degrees to the three o'clock point.
        canvas.drawArc(mRect, -90, mPercentage * 3.6f, false, mPaint);
    }
}
