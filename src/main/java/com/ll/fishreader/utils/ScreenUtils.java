package com.ll.fishreader.utils;

import android.content.Context;
import android.content.res.Resources;

import com.ll.fishreader.App;

/**
 * Screen sizes: dp conversion ({@link DisplayUtils}) and system bar heights.
 */
public class ScreenUtils {
    public static int dpToPx(float dp) { return DisplayUtils.dpToPx(dp); }

    public static int getStatusBarHeight() { return StatusBarUtils.getStatusBarHeight(App.getContext()); }

    public static int getNavigationBarHeight() { return dimen(App.getContext(), "navigation_bar_height"); }

    /** A dimension of the Android framework by name, 0 when absent. */
    static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
