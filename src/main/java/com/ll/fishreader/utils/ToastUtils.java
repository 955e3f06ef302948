/*
 * Shows short toasts using the application context, from either a message string or a string
 * resource.
 */
package com.ll.fishreader.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.ll.fishreader.App;

/**
 * Short toasts over the application context.
 */
public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        show(App.getContext().getString(resId));
    }
}
