package com.ll.fishreader.utils;

import android.util.DisplayMetrics;

/**
 * Another name of {@link DisplayUtils}.
 */
public class DensityUtils {
    public static DisplayMetrics getDisplayMetrics() { return DisplayUtils.getDisplayMetrics(); }

    public static int dpToPx(float dp) { return DisplayUtils.dpToPx(dp); }
}
