package com.ll.fishreader.widget.page.templates.recommend;

import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;

/**
 * Chapter-end tip for books without a recommendation template.
 */
public class TipsTemplate extends PageTemplateItem {
    private final String bookId;

    public TipsTemplate(String bookId) {
        super(new TipsTemplateViewLoader());
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
