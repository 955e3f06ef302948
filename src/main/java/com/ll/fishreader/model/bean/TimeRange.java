/*
 * Turns the stored millisecond values into a new Date on every call, so callers can change the
 * result without changing the range.
 */
package com.ll.fishreader.model.bean;

import java.util.Date;

/**
 * A span of ad-free reading time; start and end are epoch milliseconds in the JSON.
 */
public class TimeRange {
    private long start;
    private long end;

    /**
     * A missing "start" stays 0, which gives the epoch's first moment.
     */
    public Date getStart() {
        return new Date(start);
    }

    public Date getEnd() {
        return new Date(end);
    }
}
