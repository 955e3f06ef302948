package com.ll.fishreader.model.local;

import android.os.SystemClock;

import com.ll.fishreader.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds up today's reading time while the reader is in front, kept in the app preferences by day.
 */
public class ReadDurationManager {
    private static final String KEY_PREFIX = "read_duration_";
    private static volatile ReadDurationManager sInstance;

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
        if (mStartedAt < 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Adds the time since start to today's total. */
    public synchronized void pause() {
        if (mStartedAt >= 0) {
            String key = KEY_PREFIX + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            long total = PreferenceUtils.getInstance().getLong(key, 0);
            PreferenceUtils.getInstance().putLong(key, total + SystemClock.elapsedRealtime() - mStartedAt);
            mStartedAt = -1;
        }
    }

    public synchronized void stop() {
        pause();
    }
}
