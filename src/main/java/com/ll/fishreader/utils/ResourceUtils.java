/*
 * Returns string resources through the application context, so no caller needs a context of its
 * own.
 */
package com.ll.fishreader.utils;

import android.support.annotation.StringRes;

import com.ll.fishreader.App;

/**
 * Resource look-ups through the application context.
 */
public class ResourceUtils {
    public static String getString(@StringRes int resId) {
        return App.getContext().getString(resId);
    }
}
