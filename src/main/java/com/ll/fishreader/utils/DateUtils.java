package com.ll.fishreader.utils;

/**
 * Day strings ("yyyy-MM-dd") and same-day checks.
 */
public class DateUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String getToday() {
        return BookUtils.formatTime(System.currentTimeMillis(), DAY_PATTERN);
    }

    public static boolean isSameDay(String day1, String day2) {
        return day1 != null && day1.equals(day2);
    }

    /** Whether the epoch-millisecond time falls on today's date. */
    public static boolean isToday(long time) {
        return BookUtils.formatTime(time, DAY_PATTERN).equals(getToday());
    }
}
