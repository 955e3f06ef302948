/*
 * Holds one laid-out page as public fields that the parser fills in and the loader and drawing
 * code read: its text lines, offsets, status and type, plus an optional template with its height.
 * When the page becomes current, onShown sends an event to the template view manager and counts an
 * exposure for the page's template. A long press on a page with a link routes that link together
 * with the page's longPressData.
 */
package com.ll.fishreader.widget.page;

import android.content.Context;
import android.view.MotionEvent;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.view.TemplateViewManager;

import java.util.List;

/**
 * One laid-out page of a chapter, with the template (ad or chapter-end card) drawn in it.
 */
public class TxtPage {
    public enum PageType {
        /**
         * TYPE_TXT is the default. The other types mark pages that carry an ad, only an ad, or a
         * chapter-end recommendation.
         */
        TYPE_TXT, TYPE_AD, TYPE_AD_ONLY, TYPE_CHAPTER_END_RECOMMEND
    }

    /**
     * The template drawn inside a page and the height it takes.
     */
    public static class PageAd {
        /**
         * The vertical room the template takes in the page.
         */
        public float height;
        public AdTemplate adTemplate;
        public Object extra;
    }

    /**
     * A link the page carries.
     */
    public static class Link {
        private String url;

        public Link(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    // 1 loading, 2 loaded, 3 error, 4 empty
    public int status;
    public boolean preloadMark;
    // index of this page in its chapter
    public int position;
    // character offset of the page start in the chapter
    public int textPosition;
    public String title;
    public String chapterTitle;
    public PageType type = PageType.TYPE_TXT;
    public PageAd pageAd;
    public List<String> lines;
    // number of title lines at the head of lines
    public int lineCount;
    public int endLine;
    public String debugInfo;
    public boolean isFirstPage;
    public int realPageNum;
    public int pageCount;
    public boolean longPressable;
    public Object longPressData;
    public Link link;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Called each time the page becomes the current page.
     */
    public void onShown() {
        // the live template views of other pages hide; this page's template is shown and counted
        TemplateViewManager.getInstance().dispatchEvent(0);
        // A text-only page has no pageAd, and a PageAd may exist without a template. In either
        // case only the manager event is sent.
        if (pageAd != null && pageAd.adTemplate != null) {
            pageAd.adTemplate.onExposed(null);
        }
    }

    /**
     * @param linkUrl the page's link, or null
     * @return true if the press was used: the link was opened
     */
    public boolean onLongPress(Context context, MotionEvent event, float touchSlop, String linkUrl) {
        // Without a link the press is not used and false goes back to the caller. With a link, the
        // page's longPressData goes along as the route's extra.
        if (linkUrl == null) {
            return false;
        }
        UrlRouter.route(context, linkUrl, longPressData);
        return true;
    }
}
