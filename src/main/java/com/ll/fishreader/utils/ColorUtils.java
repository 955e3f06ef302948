/*
 * Looks up a colour resource as an ARGB int through the given Resources.
 */
package com.ll.fishreader.utils;

import android.content.res.Resources;

/**
 * Colour look-ups.
 */
public class ColorUtils {
    public static int getColor(Resources res, int colorRes) {
        return res.getColor(colorRes);
    }
}
