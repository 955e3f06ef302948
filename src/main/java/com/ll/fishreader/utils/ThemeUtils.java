/*
 * Reads the text colours of the Material notification title and body styles, so custom
 * notification text can match the system look.
 */
package com.ll.fishreader.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Text colours of the system notification theme.
 */
public class ThemeUtils {
    public static int getTitleColor(Context context) {
        return color(context, android.R.style.TextAppearance_Material_Notification_Title, Color.BLACK);
    }

    public static int getMessageColor(Context context) {
        return color(context, android.R.style.TextAppearance_Material_Notification, Color.DKGRAY);
    }

    private static int color(Context context, int style, int def) {
        // Index 0 of the result refers to textColor, the only attribute requested.
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        // def is returned when the style has no text colour.
        int color = a.getColor(0, def);
        // The TypedArray must be recycled after reading and not used again.
        a.recycle();
        return color;
    }
}
