/*
 * Asks the ad manager to arrange an ad for a page index and slot type, and keeps the template view
 * it gets back. The height is set right away in the constructor: the ad's own content height when
 * a view came back, otherwise the manager's default ad height. arrange is the way to get an
 * instance that actually holds an ad, and it returns null otherwise. hasAd is true exactly when a
 * template view came back.
 */
package com.ll.fishreader.widget.page.templates;

import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;

/**
 * An ad placed in a page: the ad manager picks the ad for the page index and slot type.
 */
public class PageAdTemplate extends PageTemplateItem {
    @Nullable
    private final PageTemplateItem adItem;

    /**
     * @param page      the page the ad goes in
     * @param posType   "1" an ad-only page, "2" an ad in a text page
     * @param pageIndex index of the page, by which the ad manager spaces its ads
     */
    public PageAdTemplate(TxtPage page, String posType, int pageIndex) {
        super(null);
        AdManager adManager = AdManager.getInstance();
        adItem = adManager.getTemplateView(adManager.arrangeAd(pageIndex, posType));
        setHeight(adItem != null ? adItem.getContentHeight() : adManager.getAdHeight());
    }

    /**
     * @return the ad arranged for the page, or null when no loaded ad came with it: the page then
     * keeps no room for one
     */
    @Nullable
    public static PageAdTemplate arrange(TxtPage page, String posType, int pageIndex) {
        PageAdTemplate template = new PageAdTemplate(page, posType, pageIndex);
        return template.hasAd() ? template : null;
    }

    @Override
    protected boolean hasAd() {
        return adItem != null;
    }
}
