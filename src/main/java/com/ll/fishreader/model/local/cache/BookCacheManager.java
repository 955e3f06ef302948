/*
 * Static alias that only hands out the ChapterCacheManager singleton and cannot be instantiated
 * itself.
 */
package com.ll.fishreader.model.local.cache;

/**
 * Older name of {@link ChapterCacheManager}.
 */
public final class BookCacheManager {
    private BookCacheManager() {
    }

    public static ChapterCacheManager getInstance() {
        return ChapterCacheManager.getInstance();
    }
}
