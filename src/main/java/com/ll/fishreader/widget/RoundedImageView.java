/*
 * Clips everything the image view draws to a rectangle with 4dp rounded corners that covers the
 * whole view. Each onDraw rebuilds the rounded path from the current width and height. It clips
 * the canvas to that path around the normal image drawing, then restores the canvas so the clip
 * does not reach later drawing.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ll.fishreader.utils.DisplayUtils;

/**
 * ImageView whose content is clipped to rounded corners (4dp).
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Path and rect are reused on every draw so that onDraw allocates nothing.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius = DisplayUtils.dpToPx(4);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so a change of size shows on the next frame without any size
        // callback.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The save and restore pair keeps the clip to this view's own drawing; the canvas goes
        // back to its earlier state once super.onDraw has painted the image.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
