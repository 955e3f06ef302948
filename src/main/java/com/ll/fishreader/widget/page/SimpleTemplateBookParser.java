/*
 * Supplies the chapter-end item for a parser built from an existing page list and an old text
 * size, by overriding loadTemplate. For template books only template type 1 yields an item, a
 * ContentTemplate made from the book id, template index and type; types 2, 3, 4 and any other give
 * null. For other books it reuses the shared tips item registered under
 * TipsTemplateViewLoader.NAME when that fits in top, and otherwise returns a new TipsTemplate for
 * the book.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.NonNull;

import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.content.ContentTemplate;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplate;
import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;

import java.util.List;

/**
 * 在已有页面列表基础上加载章节结尾模板的解析器
 */

public class SimpleTemplateBookParser extends TextSizeChangedBookParser {

    public SimpleTemplateBookParser(@NonNull List<TxtPage> txtPageList,
                                    int screenWidth, int screenHeight,
                                    int oldTextSize, PageConfig metrics) {
        super(txtPageList, screenWidth, screenHeight, oldTextSize, metrics);
    }

    @Override
    protected AdTemplate loadTemplate(Book book, final float top) {
        //只处理使用模板的书
        if (book.isTemplateBook()) {
            switch (book.getTemplateType()) {
                case 2:
                    return null;
                case 3:
                    return null;
                case 4:
                    return null;
                case 1:
                    ContentTemplate contentTemplate = new ContentTemplate(book.getBookId(), book.getTemplateIndex(), book.getTemplateType());
                    return contentTemplate;
                default:
                    return null;
            }
        } else {
            PageTemplateItem chapterEnd = PageTemplateManager.getInstance().getTemplateByKey(TipsTemplateViewLoader.NAME);

            // top is the height left on the last page; only the content height is compared here,
            // not the margins.
            if (chapterEnd != null && top >= chapterEnd.getContentHeight()) {
                return chapterEnd;
            }
            //生成
            return new TipsTemplate(book.getBookId());
        }
    }
}
