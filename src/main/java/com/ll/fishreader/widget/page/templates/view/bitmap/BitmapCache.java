/*
 * Wraps an LruCache that counts entries, since sizeOf is not overridden, and recycles each
 * ManagedBitmap it drops.
 */
package com.ll.fishreader.widget.page.templates.view.bitmap;

import android.util.LruCache;

/**
 * Keeps up to a given number of bitmaps by key; the least recently used is recycled first.
 */
public class BitmapCache {
    private final LruCache<String, ManagedBitmap> cache;

    public BitmapCache(int maxSize) {
        cache = new LruCache<String, ManagedBitmap>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ManagedBitmap oldValue, ManagedBitmap newValue) {
                // Putting the same object under its key again must not recycle the bitmap that was
                // just stored.
                if (oldValue != newValue) {
                    oldValue.recycle();
                }
            }
        };
    }

    public ManagedBitmap get(String key) {
        ManagedBitmap bitmap = cache.get(key);
        // A bitmap recycled elsewhere counts as missing, but it stays in the cache until it is
        // evicted.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void put(ManagedBitmap bitmap) {
        cache.put(bitmap.getKey(), bitmap);
    }

    public void clear() {
        // evictAll calls entryRemoved for each entry, so every bitmap is recycled.
        cache.evictAll();
    }
}
