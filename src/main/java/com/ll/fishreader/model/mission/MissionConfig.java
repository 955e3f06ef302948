/*
 * Eagerly built process-wide singleton holding the mission interval, fixed at 10 minutes with no
 * setter, and an enabled flag that starts true and is changed through setEnabled.
 */
package com.ll.fishreader.model.mission;

/**
 * Process-wide switch for the reading missions. The reader turns it off once the interval has
 * passed.
 */
public class MissionConfig {
    private static final MissionConfig sInstance = new MissionConfig();

    private long mIntervalMinutes = 10;
    private boolean mEnabled = true;

    public static MissionConfig getInstance() {
        return sInstance;
    }

    public long getIntervalMinutes() {
        return mIntervalMinutes;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
