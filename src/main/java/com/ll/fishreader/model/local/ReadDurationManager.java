/*
 * Measures time in front of the reader with a start/pause pair and adds it to a per-day total
 * stored under "read_duration_" plus today's date from DateUtils. The methods are synchronized on
 * the single instance, so start and pause from different threads don't mix.
 */
package com.ll.fishreader.model.local;

import android.os.SystemClock;

import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.PreferenceUtils;

/**
 * Adds up today's reading time while the reader is in front, kept in the app preferences by day.
 */
public class ReadDurationManager {
    private static final String KEY_PREFIX = "read_duration_";
    private static volatile ReadDurationManager sInstance;

    /**
     * -1 means no span is running; otherwise it holds the elapsedRealtime when the span began.
     */
    private long mStartedAt = -1;

    private ReadDurationManager() {
    }

    public static ReadDurationManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadDurationManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadDurationManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void start() {
        // A second start while running keeps the first start time. elapsedRealtime is not affected
        // by changes to the wall clock.
        if (mStartedAt < 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Adds the time since start to today's total. */
    public synchronized void pause() {
        if (mStartedAt >= 0) {
            // The whole span counts for the day pause runs, so a span crossing midnight goes to
            // the new day. Example: a stored 300000, started at 1000000 and paused at 1600000
            // gives 900000.
            String key = KEY_PREFIX + DateUtils.getToday();
            long total = PreferenceUtils.getInstance().getLong(key, 0);
            PreferenceUtils.getInstance().putLong(key, total + SystemClock.elapsedRealtime() - mStartedAt);
            mStartedAt = -1;
        }
    }

    public synchronized void stop() {
        pause();
    }
}
