/*
 * Draws page dots for a ViewPager. attach hooks one shared page-change listener that records the
 * selected page and asks for a redraw, and onDraw lays the dots out, centered, using the count
 * from the pager's adapter.
 */
package com.ll.fishreader.modulation.view.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ll.fishreader.utils.DisplayUtils;

/**
 * Row of dots under a banner pager; the dot of the current page is drawn highlighted.
 */
public class BannerPagerIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius = DisplayUtils.dpToPx(3);
    private final float mGap = DisplayUtils.dpToPx(8);
    /**
     * A single listener instance, so the same object can be removed from an old pager and added to
     * a new one.
     */
    private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
        }
    };
    private ViewPager mViewPager;
    private int mCurrent = 0;

    public BannerPagerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the pager; attaching again (a rebound card) does not add a second listener. */
    public void attach(ViewPager viewPager) {
        // Removing the listener from the previous pager first means switching pagers or attaching
        // again never leaves a stale registration behind.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager = viewPager;
        // Starting from the pager's current item shows the right dot before any page change
        // happens.
        mCurrent = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(mListener);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0, and nothing is drawn.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Zero or one page draws no dots at all.
        if (count <= 1) {
            return;
        }
        // Each dot takes 2*radius + gap. Example on a 1x screen with width 100 and count 3: step
        // 14, x = (100 - 28) / 2 = 36, so the dots sit at 36, 50 and 64.
        float x = (getWidth() - (count - 1) * (2 * mRadius + mGap)) / 2f;
        for (int i = 0; i < count; i++) {
            // The current dot is opaque white and the others are half-transparent white.
            mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * (2 * mRadius + mGap), getHeight() / 2f, mRadius, mPaint);
        }
    }
}
