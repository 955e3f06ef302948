package com.ll.fishreader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings ("yyyy-MM-dd") and same-day checks.
 */
public class DateUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String getToday() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(new Date());
    }

    public static boolean isSameDay(String day1, String day2) {
        return day1 != null && day1.equals(day2);
    }

    /** Whether the epoch-millisecond time falls on today's date. */
    public static boolean isToday(long time) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault());
        return format.format(new Date(time)).equals(format.format(new Date()));
    }
}
