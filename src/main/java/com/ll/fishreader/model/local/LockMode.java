/*
 * Each constant carries its screen-on time; ReaderSettings stores the constant by name.
 */
package com.ll.fishreader.model.local;

/**
 * How long the reader keeps the screen on: a time in milliseconds, 0 for the system setting,
 * negative for never dimming.
 */
public enum LockMode {
    /**
     * The long literals keep the times exact: MINUTE_5 is 5*60*1000 = 300000 ms.
     */
    SYSTEM(0), MINUTE_5(5 * 60 * 1000L), MINUTE_10(10 * 60 * 1000L), MINUTE_30(30 * 60 * 1000L), NEVER(-1);

    private final long time;

    LockMode(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
