/*
 * Image view that sets its own elevation to 2dp when it is built, scaling by the display density,
 * so the platform draws a shadow under it.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A book cover image that casts a small shadow.
 */
public class ShadowImageView extends AppCompatImageView {
    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setElevation(this, context.getResources().getDisplayMetrics().density * 2);
    }
}
