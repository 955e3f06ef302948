package com.ll.fishreader.utils;

/**
 * Another name of {@link LogUtil}.
 */
public class LogUtils {
    public static void e(String msg) { LogUtil.e(msg); }

    public static void e(Throwable t) { LogUtil.e(t); }

    public static void e(String tag, String msg) { LogUtil.e(tag, msg); }

    public static void e(String tag, Throwable t) { LogUtil.e(tag, t); }
}
