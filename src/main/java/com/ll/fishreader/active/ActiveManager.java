package com.ll.fishreader.active;

/**
 * Fetches the current operation notice for the reading card.
 */
public class ActiveManager {
    private static final ActiveManager sInstance = new ActiveManager();

    public static ActiveManager getInstance() {
        return sInstance;
    }

    public void refresh() {
        // GAP: operation notice fetch
    }
}
