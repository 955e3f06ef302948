/*
 * ViewPager that turns its own pages on a timer. startAutoScroll posts mScrollTask on the view's
 * queue, and each run moves one page on, wrapping to the first, then posts itself again after
 * mInterval. While auto-scroll is on, any touch removes the pending run and posts it again only on
 * up or cancel. So the pager never turns under a finger. stopAutoScroll and detaching from the
 * window remove the task.
 */
package com.ll.fishreader.widget.autoscrollpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ll.fishreader.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page (wrapping round) every interval while scrolling is on,
 * and pauses while touched.
 */
public class AutoScrollViewPager extends ViewPager {
    private int mInterval = 3000;
    private boolean mAutoScroll = false;
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // With 5 pages on page 4, (4 + 1) % 5 gives page 0. With no adapter, or with 0 or 1
            // pages, nothing turns.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // Reposts even when nothing turned, so pages added later start cycling without another
            // startAutoScroll.
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slow-down factor of the page-turn animation: ViewPager's scroller takes that many times its
     * duration.
     */
    public void setScrollFactor(double scrollFactor) {
        // Swaps ViewPager's private scroller for one that scales every duration, found through
        // reflection. It reuses ViewPager's own interpolator so the curve stays the same. A factor
        // of 2 turns 250 ms into 500 ms. If a field is missing, the error is logged and the old
        // scroller stays.
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            LogUtil.e(e);
        }
    }

    public void startAutoScroll(int interval) {
        mInterval = interval;
        mAutoScroll = true;
        // Removed first so that repeated calls never queue two tasks.
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScrollTask);
    }

    /**
     * Re-reads the adapter's pages.
     */
    public void refreshPages() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoScroll) {
            int action = ev.getActionMasked();
            // Every event, DOWN and MOVE included, removes the pending run. The timer restarts at
            // UP, so the next turn comes a full interval after the finger lifts.
            removeCallbacks(mScrollTask);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                postDelayed(mScrollTask, mInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task from running again after the view has left the window.
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
