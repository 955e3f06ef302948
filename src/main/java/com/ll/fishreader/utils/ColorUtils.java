package com.ll.fishreader.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Colour look-ups; the status bar height lives in {@link StatusBarUtils}.
 */
public class ColorUtils {
    public static int getColor(Resources res, int colorRes) {
        return res.getColor(colorRes);
    }

    public static int getStatusBarHeight(Context context) { return StatusBarUtils.getStatusBarHeight(context); }
}
