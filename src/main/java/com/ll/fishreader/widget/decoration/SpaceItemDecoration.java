/*
 * Item decoration that gives every item the same four offsets. They are turned from dp into pixels
 * once in the constructor and written unchanged for every item. Two stacked items therefore sit
 * bottom plus top apart, and two side by side sit right plus left apart.
 */
package com.ll.fishreader.widget.decoration;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ll.fishreader.utils.DisplayUtils;

/**
 * Gives every item the same left, top, right and bottom space, in dp.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public SpaceItemDecoration(float left, float top, float right, float bottom) {
        // Converted once here, so getItemOffsets does no arithmetic per item.
        mLeft = DisplayUtils.dpToPx(left);
        mTop = DisplayUtils.dpToPx(top);
        mRight = DisplayUtils.dpToPx(right);
        mBottom = DisplayUtils.dpToPx(bottom);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
