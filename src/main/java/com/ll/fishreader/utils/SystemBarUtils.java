/*
 * Hides or shows the status and navigation bars by changing the decor view's system UI visibility
 * bits. Each call reads the current bits and changes only its own, so the bars can be hidden and
 * shown independently.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the status and navigation bars.
 */
public class SystemBarUtils {
    public static void hideStatusBar(Activity activity) {
        addFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void hideNavigationBar(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing the hide flag.
        addFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clears both bits that hideNavigationBar set and leaves the rest, such as the fullscreen
        // bit.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    private static void addFlags(Activity activity, int flags) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }
}
