/*
 * RoundedImageView under another class name, with the same two-argument constructor.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner image view under its other name; see RoundedImageView.
 */
public class RoundImageView extends RoundedImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
