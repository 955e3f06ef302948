/*
 * Reads the system brightness setting and mode, and overrides the brightness of a single activity
 * window. The system value is never changed. setBrightness maps the 0-255 scale onto the window's
 * 0-1 float, and setDefaultBrightness removes the override.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of the system and of one activity window (0-255).
 */
public class BrightnessUtils {
    public static boolean isAutoBrightness(Activity activity) {
        // When the mode setting is absent it counts as manual, so the result is false.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static int getScreenBrightness(Activity activity) {
        // Falls back to 255, full brightness, when the setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setBrightness(Activity activity, int brightness) {
        // The value is clamped to 1-255 before dividing, so 0 becomes 1/255 (about 0.004) and 300
        // becomes 1.0.
        setWindowBrightness(activity, Math.max(1, Math.min(255, brightness)) / 255f);
    }

    /** Lets the window follow the system brightness again. */
    public static void setDefaultBrightness(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * The attributes are read, changed and set back, because assigning the field alone does not
     * update the window.
     */
    private static void setWindowBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }
}
