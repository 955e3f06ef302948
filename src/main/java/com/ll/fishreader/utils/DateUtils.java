/*
 * Builds and compares day strings in the yyyy-MM-dd form using the default time zone, and counts
 * whole days between two such strings.
 */
package com.ll.fishreader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Day strings ("yyyy-MM-dd") and same-day checks.
 */
public class DateUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String getToday() {
        return BookUtils.formatTime(System.currentTimeMillis(), DAY_PATTERN);
    }

    public static boolean isSameDay(String day1, String day2) {
        // Plain string equality; a null first day is never the same day.
        return day1 != null && day1.equals(day2);
    }

    /** Whether the epoch-millisecond time falls on today's date. */
    public static boolean isToday(long time) {
        // Both sides are formatted the same way, so the check is by calendar day in the default
        // time zone, not by a 24-hour window.
        return BookUtils.formatTime(time, DAY_PATTERN).equals(getToday());
    }

    /** Whole days from start to end; 0 when either date does not parse. */
    public static int daysBetween(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DAY_PATTERN, Locale.getDefault());
        try {
            // Parsing null throws NullPointerException, which is caught below with the parse
            // errors.
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            // Rounding absorbs daylight-saving shifts: a 23-hour gap gives 0.958 days, which
            // rounds to 1. An end date before the start gives a negative count.
            return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
