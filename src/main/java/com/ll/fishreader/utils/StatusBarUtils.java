/*
 * Lays an activity out beneath a transparent status bar, sets the bar's colour, and reads the bar
 * height from the framework dimension. On versions before Lollipop the layout and colour calls do
 * nothing.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar colour and height.
 */
public class StatusBarUtils {

    /** Lays the activity out under a transparent status bar. */
    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSystemUiVisibility replaces all visibility flags, so flags set earlier, such as
            // those from SystemBarUtils, are cleared here.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setColor(activity, Color.TRANSPARENT);
        }
    }

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // 0 when the framework defines no such dimension.
        return DisplayUtils.dimen(context, "status_bar_height");
    }
}
