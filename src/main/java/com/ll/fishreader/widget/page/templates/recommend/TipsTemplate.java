/*
 * A chapter-end page template whose view comes from a TipsTemplateViewLoader created fresh for
 * each instance; nothing else is set up here.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;

/**
 * Chapter-end tip for books without a recommendation template.
 */
public class TipsTemplate extends PageTemplateItem {
    /** bookId: the book the chapter belongs to; the tip is the same for every book. */
    public TipsTemplate(String bookId) {
        super(new TipsTemplateViewLoader());
    }
}
