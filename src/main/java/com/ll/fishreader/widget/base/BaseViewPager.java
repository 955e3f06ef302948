/*
 * ViewPager subclass that adds nothing: both constructors pass straight to ViewPager, so it acts
 * exactly as one.
 */
package com.ll.fishreader.widget.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager.
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
