package com.ll.fishreader.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Book text helpers for the page engine.
 */
public class BookUtils {
    public static String getTitle(String id, Context context) {
        // GAP: title look-up by id (no title store exists yet)
        return "";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A paragraph line as laid out on a page. */
    public static String formatLine(String line) {
        return line;
    }
}
