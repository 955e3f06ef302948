/*
 * Records the wall-clock time in epoch milliseconds when a reading session starts; each call to
 * markReadStart overwrites it.
 */
package com.ll.fishreader.utils;

/**
 * Start time of the current reading session.
 */
public class ReadSessionUtils {
    private static long sReadStartTime;

    public static void markReadStart() {
        sReadStartTime = System.currentTimeMillis();
    }
}
