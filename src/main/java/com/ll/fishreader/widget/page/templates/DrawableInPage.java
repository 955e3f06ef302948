/*
 * Base for content placed inside a page. Subclasses supply its content height, top and bottom
 * margins, and its slot at the top, middle or bottom. The hooks for attaching and page selection
 * do nothing by default, and consumeClick returns false, so by default a tap is not taken.
 */
package com.ll.fishreader.widget.page.templates;

import com.ll.fishreader.widget.page.PageView;

/**
 * Something drawn inside a reading page (an ad or a chapter-end card): the room it takes, where
 * in the page it goes, and what it hears from the page view.
 */
public abstract class DrawableInPage {
    public enum Location {
        LOCATION_TOP, LOCATION_MIDDLE, LOCATION_BOTTOM
    }

    public abstract int getContentHeight();

    public abstract int getTopMargin();

    public abstract int getBottomMargin();

    public abstract Location getLocation();

    /**
     * Called when the page holding this is drawn as the current page.
     */
    public void attach(PageView pageView) {
    }

    /**
     * Called when the page selection changes, with the position handed to this page.
     */
    public void onPageSelected(int position) {
    }

    /**
     * @return true if a tap on the page was taken by this
     */
    public boolean consumeClick() {
        return false;
    }
}
