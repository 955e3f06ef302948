package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import java.util.List;

/**
 * Rendered page bitmaps, keyed by chapter and page.
 */
public class PageCache {
    private final LruCache<Integer, List<TxtPage>> mPages;
    private final PageConfig mConfig;
    private final boolean mCacheBitmaps;

    /**
     * @param cacheBitmaps false in scroll mode, where pages are drawn on the fly
     */
    public PageCache(LruCache<Integer, List<TxtPage>> pages, PageConfig config, boolean cacheBitmaps) {
        mPages = pages;
        mConfig = config;
        mCacheBitmaps = cacheBitmaps;
    }

    /**
     * @return first the background bitmap, second the content bitmap of the page
     */
    public Pair<Bitmap, Bitmap> getPageBitmaps(int chapter, int page, boolean current, Bitmap bg, Bitmap content) {
        // Draws afresh each time; keeping the bitmaps is left to the cache below.
        if (content == null) {
            content = Bitmap.createBitmap(mConfig.getViewWidth(), mConfig.getViewHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bg == null) {
            bg = Bitmap.createBitmap(mConfig.getViewWidth(), mConfig.getViewHeight(), Bitmap.Config.ARGB_8888);
        }
        List<TxtPage> pages = mPages.get(chapter);
        if (pages != null && page >= 0 && page < pages.size()) {
            mConfig.drawPage(pages.get(page), bg, content, false);
        }
        return new Pair<>(bg, content);
    }

    public void invalidatePage(int chapter, int page) {
        // GAP: reader page bitmap cache
    }

    public void reset() {
        // GAP: reader page bitmap cache
    }

    public void release() {
        // GAP: reader page bitmap cache
    }
}
