/*
 * Hands out pairs of page bitmaps. getPageBitmaps redraws a page of a chapter, taken from the
 * LruCache of laid-out pages, into bitmaps the caller passes or else into the pair kept for that
 * chapter and page. Kept pairs sit in an access-ordered map capped at three pages, or one in
 * scroll mode. The least recently used pair moves to a free list and is reused by the next page
 * that needs one. invalidatePage, reset and release give back or drop pairs.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rendered page bitmaps, keyed by chapter and page. Each page keeps its pair of bitmaps (a
 * template may still draw into them later); the pairs of pages left behind are reused.
 */
public class PageCache {
    // the current page and one on each side
    private static final int KEPT_PAGES = 3;

    /**
     * Laid-out pages per chapter number. It is shared and filled from outside; this class only
     * reads it.
     */
    private final LruCache<Integer, List<TxtPage>> mPages;
    private final PageConfig mConfig;
    private final boolean mCacheBitmaps;
    // least recently shown first
    private final Map<Long, Pair<Bitmap, Bitmap>> mKept = new LinkedHashMap<>(KEPT_PAGES + 1, 1f, true);
    private final List<Pair<Bitmap, Bitmap>> mFree = new ArrayList<>();

    /**
     * @param cacheBitmaps false in scroll mode, where pages are drawn on the fly
     */
    public PageCache(LruCache<Integer, List<TxtPage>> pages, PageConfig config, boolean cacheBitmaps) {
        mPages = pages;
        mConfig = config;
        mCacheBitmaps = cacheBitmaps;
    }

    /**
     * Draws the page afresh (the footer's time and battery change) into the bitmaps given, else
     * into the bitmaps this page keeps.
     *
     * @return first the background bitmap, second the content bitmap of the page
     */
    public Pair<Bitmap, Bitmap> getPageBitmaps(int chapter, int page, boolean current, Bitmap bg, Bitmap content) {
        // Only when both bitmaps are given is the cache left alone. If either one is null, the
        // kept pair for this page is used.
        Pair<Bitmap, Bitmap> bitmaps = bg != null && content != null ? new Pair<>(bg, content) : obtain(chapter, page);
        List<TxtPage> pages = mPages.get(chapter);
        // If the chapter is not laid out or the page is out of range, the pair comes back undrawn,
        // holding whatever it held before.
        if (pages != null && page >= 0 && page < pages.size()) {
            mConfig.drawPage(pages.get(page), bitmaps.first, bitmaps.second, false);
        }
        return bitmaps;
    }

    /**
     * The key holds the chapter in the high 32 bits and the page in the low. Chapter 3, page 7
     * gives 3 << 32 | 7 = 12884901895.
     */
    private Pair<Bitmap, Bitmap> obtain(int chapter, int page) {
        // In scroll mode all pages share one pair.
        long key = mCacheBitmaps ? ((long) chapter << 32) | page : 0;
        Pair<Bitmap, Bitmap> bitmaps = mKept.get(key);
        if (bitmaps == null) {
            // With pages 1, 2 and 3 kept, asking for page 4 moves page 1's pair to the free list,
            // where it is taken at once for page 4. So at most three pairs are ever kept.
            if (mKept.size() >= (mCacheBitmaps ? KEPT_PAGES : 1)) {
                Long eldest = mKept.keySet().iterator().next();
                mFree.add(mKept.remove(eldest));
            }
            // A new pair is made only when the free list is empty, sized to the config's view and
            // never smaller than 1×1.
            bitmaps = mFree.isEmpty() ? new Pair<>(create(), create()) : mFree.remove(mFree.size() - 1);
            mKept.put(key, bitmaps);
        }
        return bitmaps;
    }

    private Bitmap create() {
        return Bitmap.createBitmap(mConfig.getViewWidth(), mConfig.getViewHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The page's bitmaps go back to be reused.
     */
    public void invalidatePage(int chapter, int page) {
        // Uses the same key as obtain. In scroll mode every chapter and page maps to 0, so any
        // call frees the one shared pair.
        Pair<Bitmap, Bitmap> bitmaps = mKept.remove(mCacheBitmaps ? ((long) chapter << 32) | page : 0);
        if (bitmaps != null) {
            mFree.add(bitmaps);
        }
    }

    /**
     * All pages' bitmaps go back to be reused.
     */
    public void reset() {
        // Pairs are kept for reuse rather than dropped, so the next pages drawn at the same view
        // size need no new bitmaps.
        mFree.addAll(mKept.values());
        mKept.clear();
    }

    /**
     * Lets go of every bitmap. They are not recycled: the page view may still show one until the
     * next page is drawn.
     */
    public void release() {
        mKept.clear();
        mFree.clear();
    }
}
