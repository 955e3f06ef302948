/*
 * A single lazily created instance maps each book id to its pair of provider ids, and a later
 * setCpIds for the same book replaces the earlier pair.
 */
package com.ll.fishreader.model.local;

import java.util.HashMap;
import java.util.Map;

/**
 * The copyright and operation content-provider ids of the books opened in this run.
 */
public class CpIdManager {
    /**
     * Volatile, so the unlocked null check in getInstance sees only a fully built instance.
     */
    private static volatile CpIdManager sInstance;

    private final Map<String, String[]> mCpIds = new HashMap<>();

    private CpIdManager() {
    }

    public static CpIdManager getInstance() {
        if (sInstance == null) {
            synchronized (CpIdManager.class) {
                if (sInstance == null) {
                    sInstance = new CpIdManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setCpIds(String bookId, String copyrightCpId, String operationCpId) {
        mCpIds.put(bookId, new String[]{copyrightCpId, operationCpId});
    }
}
