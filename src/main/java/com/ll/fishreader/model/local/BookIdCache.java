/*
 * Keeps a lasting link from an outside id to the app's book id, as one string preference per
 * outside id. The single instance is made with double-checked locking.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.utils.PreferenceUtils;

/**
 * Maps outside book ids to the app's own ids, kept in the app preferences.
 */
public class BookIdCache {
    /**
     * The prefix keeps these keys apart from other preferences: the outside id "abc" is stored
     * under "book_id_map_abc".
     */
    private static final String KEY_PREFIX = "book_id_map_";
    private static volatile BookIdCache sInstance;

    private BookIdCache() {
    }

    public static BookIdCache getInstance() {
        if (sInstance == null) {
            synchronized (BookIdCache.class) {
                if (sInstance == null) {
                    sInstance = new BookIdCache();
                }
            }
        }
        return sInstance;
    }

    /** The mapped id, or null. */
    public String get(String externalId) {
        return PreferenceUtils.getInstance().getString(KEY_PREFIX + externalId);
    }

    /**
     * A second put with the same outside id replaces the earlier book id.
     */
    public void put(String externalId, String bookId) {
        PreferenceUtils.getInstance().putString(KEY_PREFIX + externalId, bookId);
    }
}
