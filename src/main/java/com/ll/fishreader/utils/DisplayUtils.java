package com.ll.fishreader.utils;

import android.util.DisplayMetrics;

import com.ll.fishreader.App;

/**
 * dp to pixel conversion by the screen density.
 */
public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return App.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) { return dpToPx(dp); }
}
