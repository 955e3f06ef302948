package com.ll.fishreader.model.local.cache;

/**
 * Older name of {@link ChapterCacheCallback}.
 */
public interface CacheCallback extends ChapterCacheCallback {
}
