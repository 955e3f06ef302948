/*
 * Forwards messages to android.util.Log at debug, info, warn or error level. Output happens only
 * while DEBUG is true. Each of the many overloads funnels into d, info, warn, e or error(tag, msg,
 * t).
 */
package com.ll.fishreader.utils;

import android.util.Log;

import com.ll.fishreader.BuildConfig;

/**
 * Thin android.util.Log wrapper; logs only in debug builds.
 */
public class LogUtil {
    private static final String TAG = "FishReader";
    /**
     * Public and checked on every call, so setting it at run time turns logging on or off from
     * then on; it starts as the build's debug flag.
     */
    public static Boolean DEBUG = BuildConfig.DEBUG;

    public static void d(String tag, String msg) { if (DEBUG) Log.d(tag, msg); }

    public static void debug(String tag, String msg) { d(tag, msg); }

    public static void debug(String msg) { d(TAG, msg); }

    public static void info(String tag, String msg) { if (DEBUG) Log.i(tag, msg); }

    public static void log(String tag, String msg) { d(tag, msg); }

    public static void warn(String msg) { if (DEBUG) Log.w(TAG, msg); }

    public static void e(String tag, String msg) { if (DEBUG) Log.e(tag, msg); }

    public static void e(String msg) { e(TAG, msg); }

    /**
     * Throwable-only variants log with an empty message under the default tag, and the stack trace
     * carries the detail.
     */
    public static void e(Throwable t) { error(TAG, "", t); }

    public static void e(String tag, Throwable t) { error(tag, "", t); }

    public static void error(String msg) { e(TAG, msg); }

    public static void error(String tag, String msg) { e(tag, msg); }

    public static void error(String tag, Throwable t) { error(tag, "", t); }

    public static void error(String tag, String msg, Throwable t) { if (DEBUG) Log.e(tag, msg, t); }

    public static void logError(String msg) { e(TAG, msg); }

    public static void logError(Throwable t) { e(t); }
}
