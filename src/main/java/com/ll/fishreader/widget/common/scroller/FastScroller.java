/*
 * Acts as both item decoration and touch listener on one RecyclerView, and registers itself in the
 * constructor. onDrawOver paints a translucent 6dp by 40dp thumb on the right edge, its top
 * following the scroll fraction. onInterceptTouchEvent claims a gesture that starts on the thumb
 * inside a strip three thumbs wide. onTouchEvent then jumps the list to the item at the finger's
 * fraction of the height until up or cancel.
 */
package com.ll.fishreader.widget.common.scroller;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.ll.fishreader.utils.DisplayUtils;

/**
 * Drag thumb on the right edge of a long list: dragging it scrolls the list to that fraction.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mThumbWidth = DisplayUtils.dpToPx(6);
    private final int mThumbHeight = DisplayUtils.dpToPx(40);
    private boolean mDragging = false;

    public FastScroller(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mPaint.setColor(0x66000000);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    private boolean isScrollable() {
        // Only a list taller than its view gets a thumb or takes a drag.
        return mRecyclerView.computeVerticalScrollRange() > mRecyclerView.getHeight();
    }

    private float thumbTop() {
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.getHeight();
        // With content 5000 and view 2000 the range is 3000, so an offset of 1500 gives 0.5. With
        // a 120 px thumb the top is then 0.5 × 1880 = 940. A range of 0 or less pins the thumb at
        // the top.
        float fraction = range <= 0 ? 0 : mRecyclerView.computeVerticalScrollOffset() / (float) range;
        return fraction * (mRecyclerView.getHeight() - mThumbHeight);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isScrollable()) {
            float top = thumbTop();
            c.drawRect(parent.getWidth() - mThumbWidth, top, parent.getWidth(), top + mThumbHeight, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isScrollable()
                && e.getX() >= rv.getWidth() - mThumbWidth * 3) {
            float top = thumbTop();
            // Decided only on DOWN and kept for the whole gesture, so a drag that starts elsewhere
            // never becomes a thumb drag.
            mDragging = e.getY() >= top && e.getY() <= top + mThumbHeight;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of letting the list
        // scroll.
        return mDragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Clamped so a finger above or below the view maps to the first or last item. For example,
        // height 2000, y 500 and 101 items give 0.25 × 100 = position 25.
        float fraction = Math.max(0f, Math.min(1f, e.getY() / rv.getHeight()));
        rv.scrollToPosition((int) (fraction * (adapter.getItemCount() - 1)));
        // Redraws so the thumb follows the new scroll offset.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
