/*
 * Converts dp to pixels using the application's display density, and reads framework dimensions
 * such as the navigation bar height through their resource names.
 */
package com.ll.fishreader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ll.fishreader.App;

/**
 * dp to pixel conversion by the screen density, and the navigation bar height.
 */
public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return App.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
        // is 4.5, plus 0.5 gives 5px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) { return dpToPx(dp); }


    public static int getNavigationBarHeight() { return dimen(App.getContext(), "navigation_bar_height"); }

    /** A dimension of the Android framework by name, 0 when absent. */
    static int dimen(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no dimension by that name.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
