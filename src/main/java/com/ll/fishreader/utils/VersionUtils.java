/*
 * Checks whether the device runs Android O or newer.
 */
package com.ll.fishreader.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {
    public static boolean isAboveO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
