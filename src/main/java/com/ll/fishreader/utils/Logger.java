package com.ll.fishreader.utils;

/**
 * Another name of {@link LogUtil}.
 */
public class Logger {
    public static boolean DEBUG = LogUtil.DEBUG;
    public static boolean enabled = LogUtil.DEBUG;

    public static void debug(String msg) { LogUtil.debug(msg); }

    public static void warn(String msg) { LogUtil.warn(msg); }

    public static void log(String tag, String msg) { LogUtil.log(tag, msg); }

    public static void error(String msg) { LogUtil.error(msg); }

    public static void error(String tag, String msg) { LogUtil.error(tag, msg); }

    public static void error(String tag, String msg, Throwable t) { LogUtil.error(tag, msg, t); }

    public static void logError(Throwable t) { LogUtil.logError(t); }
}
