/*
 * Base for blocks drawn inside a reader page. It sets 5dp padding, builds a rounded blue gradient
 * background that subclasses reuse for buttons, and gives each new instance the next location in a
 * top, middle, bottom cycle shared by all instances. onTouch records the down and up points,
 * shifts the touch y by the page offset and passes the result to the subclass's handleTouchRect.
 * Height comes from setHeight or, when that is not positive, from the ad manager's banner height.
 */
package com.ll.fishreader.widget.page.templates;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.utils.DisplayUtils;

public abstract class PageTemplate extends DrawableInPage {


    protected static final boolean DEBUG = false;

    protected int paddingV;
    protected int paddingH;
    protected int height;
    /**
     * These hold the unshifted view coordinates of the last down and up events; subclasses forward
     * them when passing on an ad click.
     */
    protected Point downPoint = new Point();
    protected Point upPoint = new Point();
    protected Drawable background;
    private Location location;
    private int topOffset = 0;
    /**
     * This index is static, so the cycle runs across all templates in the process, guarded by
     * lock.
     */
    private static int templateIndex = 0;
    private static Object lock = new Object();

    public PageTemplate() {
        paddingH = paddingV = DisplayUtils.dpToPx(5);
        initBackground();
        assignLocation();
    }

    private void initBackground() {
        // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
        // values, all 2dp.
        float[] roundRadii = new float[] {
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(2)
        };

        RoundRectShape shape = new RoundRectShape(roundRadii, null, null);

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setPadding(0, 0, 0, 0);
        drawable.setShape(shape);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        // Translucent blue fill for the lower layer.
        drawable.getPaint().setColor(0x4D0093FF);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0xFF4AB5FF,
                0xFF0078FF
        });

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(2));

        // The gradient is inset 2dp at the bottom, so the translucent shape below shows as a 2dp
        // strip under it.
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, 0, 0, 0, DisplayUtils.dpToPx(2));

        // LayerDrawable draws the first layer first, so the shape sits beneath the gradient.
        background = new LayerDrawable(new Drawable[] {drawable, insetDrawable});
    }

    // Templates are assigned top, middle and bottom in turn
    private void assignLocation() {
        synchronized (lock) {
            switch (templateIndex) {
                case 0:
                    location = Location.LOCATION_TOP;
                    break;
                case 1:
                    location = Location.LOCATION_MIDDLE;
                    break;
                case 2:
                    location = Location.LOCATION_BOTTOM;
                    break;
            }
            // The modulo keeps the index in 0..2, so the fourth template created gets LOCATION_TOP
            // again.
            templateIndex = (templateIndex + 1) % 3;
        }
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public abstract void drawAd(Canvas canvas, int top, int left, int paddingH, int right);

    public abstract void onExposed(View view);

    public boolean onTouch(Context context, View view, MotionEvent event, float touchLoc) {
        int rawX = (int) event.getX();
        // This converts y into the template's own space; for y = 900 and touchLoc = 600, rawY is
        // 300. rawX is used unchanged.
        int rawY = (int) (((int) event.getY()) - touchLoc);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.set((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upPoint.set((int) event.getX(), (int) event.getY());
        }
        return handleTouchRect(context, view, event, rawX, rawY);
    }

    protected abstract boolean handleTouchRect(Context context, View view, MotionEvent event, int rawX, int rawY);

    public void setHeight(int height) {
        this.height = height;
    }

    public abstract void release();

    public int getTopOffset() {
        return topOffset;
    }

    public int getHeight() {
        // A height of zero or less means none was set, so the banner height from AdManager is
        // used.
        return height > 0 ? height : AdManager.getInstance().getBannerHeight();
    }

    public int getPaddingH() {
        return paddingH;
    }

    public int getPaddingV() {
        return paddingV;
    }

    @Override
    public int getContentHeight() {
        return getHeight();
    }

    @Override
    public int getTopMargin() {
        return paddingV;
    }

    @Override
    public int getBottomMargin() {
        return paddingV;
    }

    @Override
    public Location getLocation() {
        return location;
    }
}
