/*
 * Chooses the chapter-end item that BaseBookParser's attachChapterEnd places on a chapter's last
 * text page, by overriding loadTemplate. For template books, template types 1 to 4 each build a
 * different recommend loader from the book id and the numeric template id and return the view
 * PageTemplateManager gives for it; other types give null. For other books it reuses the shared
 * tips item when it fits in top, otherwise a new TipsTemplate. markChapterEnd still checks the
 * result's height with its margins.
 */
package com.ll.fishreader.widget.page;

import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplate;
import com.ll.fishreader.widget.page.templates.support.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendActivityLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendChapterLoader;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendOneLoader;
import com.ll.fishreader.widget.page.templates.recommend.loader.RecommendTwoLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;

/**
 * 按书籍模板加载章节结尾推荐的解析器
 */

public class TemplateBookParser extends BaseBookParser {

    public TemplateBookParser(int screenWidth, int screenHeight, PageConfig metrics, PageLoader callback) {
        super(screenWidth, screenHeight, metrics, callback);
    }

    @Override
    protected AdTemplate loadTemplate(Book book, final float top) {
        //只处理使用模板的书
        if (book.isTemplateBook()) {
            // Integer.valueOf throws NumberFormatException for a template id that is not a number;
            // the catch below then logs it and returns null, so the page gets no chapter-end item.
            try {
                PageTemplateItem tplItem;
                switch (book.getTemplateType()) {
                    case 2:
                        //双推荐
                        RecommendTwoLoader double_loader = new RecommendTwoLoader(book.getBookId(), Integer.valueOf(book.getTemplateId()), 2);
                        return PageTemplateManager.getInstance().getTemplateView(double_loader);
                    case 3:
                        //章节尾
                        RecommendChapterLoader chapter_loader = new RecommendChapterLoader(book.getBookId(), Integer.valueOf(book.getTemplateId()), 3);
                        return PageTemplateManager.getInstance().getTemplateView(chapter_loader);

                    case 4:
                        RecommendActivityLoader activityLoader = new RecommendActivityLoader(book.getBookId(), Integer.valueOf(book.getTemplateId()), 4);
                        return PageTemplateManager.getInstance().getTemplateView(activityLoader);
                    // Case 1 breaks out instead of returning, which ends in the same return of the
                    // view.
                    case 1:
                        //单推荐
                        RecommendOneLoader single_loader = new RecommendOneLoader(book.getBookId(), Integer.valueOf(book.getTemplateId()), 1);
                        tplItem = PageTemplateManager.getInstance().getTemplateView(single_loader);
                        break;
                    default:
                        return null;
                }
                return tplItem;
            } catch (Exception e) {
                LogUtil.logError(e);
                return null;
            }
        } else {
            PageTemplateItem chapterEnd = PageTemplateManager.getInstance().getTemplateByKey(TipsTemplateViewLoader.NAME);

            // Only content height is compared here; a shared item that is too tall falls through
            // to a new TipsTemplate.
            if (chapterEnd != null && top >= chapterEnd.getContentHeight()) {
                return chapterEnd;
            }
            //生成
            return new TipsTemplate(book.getBookId());
        }
    }
}
