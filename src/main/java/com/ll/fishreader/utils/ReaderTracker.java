/*
 * Reports an event each time the reader opens, through ReportUtils, using a single shared
 * instance.
 */
package com.ll.fishreader.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * Counts reader openings (one shared instance, as INSTANCE).
 */
public class ReaderTracker {
    public static final ReaderTracker INSTANCE = new ReaderTracker();

    private ReaderTracker() {
    }

    public void onReaderOpened(Activity activity) {
        // Sent with an empty parameter map.
        ReportUtils.count(activity, "read_open_0_show", new HashMap<String, String>());
    }
}
