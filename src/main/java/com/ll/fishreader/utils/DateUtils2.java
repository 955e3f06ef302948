package com.ll.fishreader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Day arithmetic on "yyyy-MM-dd" strings.
 */
public class DateUtils2 {
    /** Whole days from start to end; 0 when either date does not parse. */
    public static int daysBetween(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DAY_PATTERN, Locale.getDefault());
        try {
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
