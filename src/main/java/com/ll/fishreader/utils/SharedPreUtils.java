package com.ll.fishreader.utils;

/**
 * Another name of {@link PreferenceUtils}.
 */
public class SharedPreUtils {
    public static PreferenceUtils getInstance() { return PreferenceUtils.getInstance(); }
}
