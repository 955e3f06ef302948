/*
 * Lays out one chapter from a BufferedReader into TxtPage objects sized to the page width and
 * height, caching finished lists by chapter id in a three-entry LruCache. With a non-negative
 * AdConfig.adRatio, parse runs parseChapter twice: a measuring pass that marks and rewinds the
 * reader, then the real pass with an ad interval derived from the measured page count. Otherwise a
 * single pass uses AdConfig.adInterval. Each page is filled as two text blocks around a possible
 * page ad, with readContentLine fetching paragraphs and breakLines wrapping them. A chapter's last
 * text page can get an item from the loadTemplate hook, then an optional ad-only page.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.utils.BookUtils;
import com.ll.fishreader.utils.IoUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.DrawableInPage;
import com.ll.fishreader.widget.page.templates.PageAdTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将缓存中的内容解析成对应的Page
 */

public class BaseBookParser implements PageParser {

    private static final String TAG = "bbp";
    private static final boolean DEBUG = false;

    /**
     * Held for the whole of parse, so two parse calls never interleave their passes over the
     * shared pageCache.
     */
    private final Object lock = new Object();
    // 内容的宽高
    private int pageWidth;
    /**
     * Read once per parseChapter as the full height split between a page's two text blocks;
     * pageWidth above is the width breakLines wraps each line to.
     */
    private int pageHeight;

    // 每页的内容详情
    private PageConfig metrics;
    private PageLoader callback;

    // 按章节缓存的页面列表
    private LruCache<String, List<TxtPage>> pageCache = new LruCache<>(3);

    /**
     * setSize runs here, so pageWidth and pageHeight are set before any parse.
     */
    public BaseBookParser(int screenWidth, int screenHeight, PageConfig metrics, PageLoader callback) {
        this.callback = callback;
        this.setSize(screenWidth, screenHeight);
        this.metrics = metrics;
    }

    //将章节数据，解析成页面列表
    @Override
    public List<TxtPage> parse(final Book book, final BufferedReader br, boolean useParseCache) {
        synchronized (lock) {
            // A negative ad ratio turns off estimation; the single pass then uses
            // AdConfig.adInterval as it is.
            if (AdConfig.adRatio >= 0) {
                return parseEstimated(book, br, useParseCache);
            } else {
                return parseChapter(book, br, useParseCache, false, AdConfig.adInterval);
            }
        }
    }


    /**
     * Runs a measuring pass with no ads and no kept line text to count the pages, derives an ad
     * interval from that count, and returns the second, real pass. Example with 20 measured pages
     * and adRatio 0.1: ads = (int)(2 + 0.5) = 2, pages with ads = (int)(20 + 2 * 0.5 + 0.5) = 21,
     * interval = (int)(21 / 3.0 + 1) = 8, so the real pass offers ads on pages 8, 16 and so on. An
     * empty or null first result keeps AdConfig.adInterval.
     */
    private List<TxtPage> parseEstimated(final Book book, final BufferedReader br, boolean useParseCache) {
        int adInterval = AdConfig.adInterval;
        // Passing 0 as the interval is harmless because the estimated pass never evaluates the
        // modulo; the reader is reset to its mark afterwards, so the second pass reads the chapter
        // from the start. On a cache hit with useParseCache set, this returns the cached list
        // without touching the reader.
        List<TxtPage> pageList = parseChapter(book, br, useParseCache, true, 0);
        if (pageList != null && pageList.size() > 0) {
            //有多少广告
            int totalPageWithAd = (int) (pageList.size() * AdConfig.adRatio + 0.5);
            if (LogUtil.DEBUG) {
                LogUtil.debug("book parser estimate total page num=" + pageList.size());
            }
            //添加总的广告
            int finalTotalPagedWithAd = (int) (pageList.size() + totalPageWithAd * 0.5 + 0.5);

            if (LogUtil.DEBUG) {
                LogUtil.debug("book parser estimate total page with ad num=" + finalTotalPagedWithAd + ",ad num=" + totalPageWithAd);
            }
            // At least one ad is assumed so the divisor is at least 2; with no ads, 20 pages give
            // (int)(20 / 2.0 + 1) = 11.
            int totalPageWithAdFinal = totalPageWithAd > 0 ? totalPageWithAd : 1;
            adInterval = (int) ((double) finalTotalPagedWithAd / (totalPageWithAdFinal + 1) + 1);
            // Keeps the interval positive, since the real pass takes the page index modulo it.
            adInterval = adInterval > 0 ? adInterval : 1;
        }

        return parseChapter(book, br, useParseCache, false, adInterval);

    }

    /**
     * 解析章节内容
     */
    @Nullable
    private List<TxtPage> parseChapter(final Book book, final BufferedReader br, boolean useParseCache, boolean estimated, final int adInterval) {
        // sb collects a trace of this call that ends up in each page's debugInfo.
        StringBuilder sb = new StringBuilder();
        sb.append("进入parse， usePauseCache ").append(useParseCache).append(" estimate ").append(estimated).append(" 书id是 ").append(book.getBookId()).append(" 章节是 ").append(book.getChapterId()).append("\n");
        // The lookup happens in both modes, but only a non-estimated pass stores a list.
        List<TxtPage> pages = pageCache.get(book.getChapterId());

        if (useParseCache && pages != null) {
            sb.append("useParseCache 返回cache复制\n");

            // The new list holds the same TxtPage objects as the cache, so the debugInfo appended
            // below changes the cached pages too; the endsWith check stops the trace from being
            // appended again on later hits, since sb itself ends with that marker.
            List<TxtPage> tempList = new ArrayList<>(pages);
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).debugInfo != null && !tempList.get(i).debugInfo.endsWith("useParseCache 返回cache复制\n")) {
                    tempList.get(i).debugInfo += sb.toString();
                }
            }
            // The final pass closes the reader, as the finally block below does.
            if (!estimated) {
                IoUtils.closeQuietly(br);
            }
            return tempList;
        }
        sb.append("不使用cache，生成新的pageList \n");
        //顺便将此章缓存好
        final List<TxtPage> pageList = new ArrayList<>();
        if (!estimated) {
            sb.append("非评估模式加入txtPageCache\n");

            // The empty list is cached now and filled in place, so the cache entry gains each page
            // as it is added below.
            pageCache.put(book.getChapterId(), pageList);
        }
        int height = pageHeight;
        // The chapter title is laid out as the first paragraph, with showTitle true, before any
        // line is read from the stream.
        String para = BookUtils.getTitle(book);
        boolean showTitle = true; // 是否展示标题
        //展示标题的段落、内容段落的上下间距
        float paragraphContentInterval;

        // 已经读取的行数
        int r = 1;
        //广告
        AdTemplate adTpl = null;
        TxtPage p;
        // Line heights are descent minus ascent; ascent is negative, so each is the full height of
        // one line of that paint.
        float textAscent = metrics.getTextPaint().ascent();
        float textLineHeight = metrics.getTextPaint().descent() - textAscent;
        float titleAscent = metrics.getTitlePaint().ascent();
        float titleLineHeight = metrics.getTitlePaint().descent() - titleAscent;
        StringBuilder debugSb = new StringBuilder();

        AdManager adManager = AdManager.getInstance();
        try {
            try {
                if (estimated) {
                    // Lets finally rewind the whole chapter for the second pass. The reader grows
                    // its buffer to the read-ahead limit at once, so the limit is one a device can
                    // hold: a million characters, far past a chapter's length.
                    br.mark(1 << 20);
                }
                // 1-based count of pages built in this pass, ad pages included, used for the ad
                // interval test; the ad-only page at the chapter end does not raise it.
                int currentPageIndex = 0;
                // character offset of the next page's first line, for restoring the position
                int textPosition = 0;
                // Runs once per page; para carries the unplaced rest of a cut paragraph or the
                // next line read, and becomes null once readContentLine reaches the end of the
                // stream.
                while (para != null) {
                    try {
                        p = new TxtPage();
                        p.type = TxtPage.PageType.TYPE_TXT;
                        TxtPage.PageAd pageAd = new TxtPage.PageAd();
                        float pageAdheight = 0f;
                        currentPageIndex++;

                        // With interval 8, pages 8, 16, 24 get an ad when one for key "2" is
                        // available; the estimated pass short-circuits before the modulo, so an
                        // interval of 0 is never divided by there.
                        if (!estimated && (currentPageIndex % adInterval == 0 && adManager.hasAvailableAd("2"))) {
                            adTpl = PageAdTemplate.arrange(p, "2", currentPageIndex);
                        } else {
                            adTpl = null;
                        }


                        if (adTpl != null) {
                            //配置了间距然后根据位置计算出具体的需要间距
                            pageAdheight = adTpl.getContentHeight() + adTpl.getBottomMargin() + adTpl.getTopMargin();
                            pageAd.height = pageAdheight;
                            pageAd.adTemplate = adTpl;
                            p.pageAd = pageAd;
                            p.type = TxtPage.PageType.TYPE_AD;
                        }

                        // Without an ad the height is 0 and the location middle, so the page is
                        // split into two equal halves.
                        DrawableInPage.Location adLocation = DrawableInPage.Location.LOCATION_MIDDLE;
                        if (adTpl != null) {
                            adLocation = adTpl.getLocation();
                        }
                        float lineMargin = 0;
                        float adLineMargin = 0;
                        // adLineMargin is the height for the first text block, above the ad, and
                        // lineMargin, later top, the height for the second block below it. With
                        // height 1000 and a 300 ad: top puts 0 above and 700 below, bottom puts
                        // 700 above and 0 below, middle gives 350 to each.
                        switch (adLocation) {
                            case LOCATION_TOP:
                                lineMargin = height - pageAdheight;
                                adLineMargin = 0;
                                break;
                            case LOCATION_BOTTOM:
                                lineMargin = 0;
                                adLineMargin = height - pageAdheight;
                                break;
                            default:
                                lineMargin = (height - pageAdheight) / 2f;
                                adLineMargin = lineMargin;
                                break;
                        }
                        float top = lineMargin;

                        //记录当前是第几页
                        p.position = pageList.size();
                        p.chapterTitle = book.getTitle();
                        // 重置 Lines
                        p.lines = new ArrayList<>();
                        // Counts only title lines that finished on this page; it is stored as the
                        // page's lineCount.
                        int titleLinesCount = 0;
                        float firstBlockRemaining;
                        // 解析 lines
                        lineMargin = adLineMargin;

                        // First block: fills the height above the ad paragraph by paragraph,
                        // starting with the title while showTitle holds.
                        BreakResult nextBreak;
                        do {
                            if (showTitle) {
                                // The title's paragraph spacing is reserved before the title lines
                                // are laid out.
                                lineMargin -= metrics.getTitleParagraphSpacing();
                                nextBreak = breakLines(para, metrics.getTitlePaint(), lineMargin, titleLineHeight, metrics.getTitleSpacing());
                            } else {
                                nextBreak = breakLines(para, metrics.getTextPaint(), lineMargin, textLineHeight, metrics.getTextSpacing());
                            }
                            if (!estimated) {
                                debugSb.append("非评估模式 填充lines 1\n");
                                p.lines.addAll(nextBreak.lines);
                            } else {
                                debugSb.append("评估模式 不填充lines 2\n");
                            }
                            // Leftover text means the block is full; the rest of this paragraph
                            // goes to the second block, with a line-spacing gap only when
                            // breakLines stopped for lack of room for the next line plus its
                            // spacing.
                            if (nextBreak.remainingText.length() > 0) {
                                paragraphContentInterval = nextBreak.overflowed ? (showTitle ? metrics.getTitleSpacing() : metrics.getTextSpacing()) : 0;
                                firstBlockRemaining = nextBreak.remainingHeight;
                                para = nextBreak.remainingText;
                                break;
                            }
                            para = readContentLine(br);
                            // End of the chapter: nothing is pending, so no gap is kept.
                            if (TextUtils.isEmpty(para)) {
                                firstBlockRemaining = nextBreak.remainingHeight;
                                paragraphContentInterval = 0;
                                break;
                            }
                            // r goes up once per content line read, from a start of 1.
                            r++;

                            // The gap is getTitleParagraphSpacing while showTitle is still true,
                            // and getParagraphSpacing after that.
                            if (nextBreak.remainingHeight < (showTitle ? metrics.getTitleParagraphSpacing() : metrics.getParagraphSpacing())) {
                                // Too little height for the gap: the block ends and the gap is
                                // remembered so the second block accounts for it.
                                firstBlockRemaining = nextBreak.remainingHeight;
                                paragraphContentInterval = showTitle ? metrics.getTitleParagraphSpacing() : metrics.getParagraphSpacing();
                                //将标题加进去
                                if (showTitle) {
                                    titleLinesCount += nextBreak.lines.size();
                                    showTitle = false;
                                }
                                break;
                            }
                            //区分首行
                            if (showTitle) {
                                // Otherwise the gap is taken from the remaining height and the
                                // next paragraph continues in this block.
                                lineMargin = nextBreak.remainingHeight - metrics.getTitleParagraphSpacing();
                                titleLinesCount += nextBreak.lines.size();
                                showTitle = false;
                            } else {
                                lineMargin = nextBreak.remainingHeight - metrics.getParagraphSpacing();
                            }
                        } while (true);
                        if (TextUtils.isEmpty(para)) {
                            para = readContentLine(br);
                            if (!TextUtils.isEmpty(para)) r++;
                        }
                        // Without an ad the two halves act as one text area: the first block's
                        // unused height, minus the pending gap, is added to the second block.
                        // Example: top 500, 30 left over and a 20 paragraph gap pending give top
                        // 510. With an ad, its height sits between the blocks and nothing carries
                        // over.
                        if (adTpl == null) {
                            top += firstBlockRemaining - paragraphContentInterval;
                        }
                        //排版下一段
                        do {
                            // 解析 lines : may be 1, 2, or more
                            BreakResult breakPara;
                            // Second block: the same paragraph loop as the first, filling the
                            // height top.
                            if (showTitle) {
                                breakPara = breakLines(para, metrics.getTitlePaint(), top, titleLineHeight, metrics.getTitleSpacing());
                            } else {
                                breakPara = breakLines(para, metrics.getTextPaint(), top, textLineHeight, metrics.getTextSpacing());
                            }
                            if (!estimated) {
                                debugSb.append("非评估模式 填充lines 3\n");
                                p.lines.addAll(breakPara.lines);
                            } else {
                                debugSb.append("评估模式 不填充lines 4\n");
                            }
                            // Leftover text starts the next page.
                            if (breakPara.remainingText.length() > 0) {
                                // keep some info
                                para = breakPara.remainingText;
                                break;
                            }

                            para = readContentLine(br);

                            if (TextUtils.isEmpty(para)) {
                                // At the chapter end top becomes the unused height, which
                                // attachChapterEnd checks against the chapter-end item's height.
                                top = breakPara.remainingHeight;
                                break;
                            }

                            r++;

                            // Stops when the unused height is no more than the next paragraph gap;
                            // that paragraph, already read, starts the next page.
                            if (!(breakPara.remainingHeight > (showTitle ? metrics.getTitleParagraphSpacing() : metrics.getParagraphSpacing()))) {
                                if (breakPara.remainingHeight > 0) {
                                    // keep some info
                                    top = breakPara.remainingHeight;
                                }
                                break;
                            }

                            // 区分首行
                            if (showTitle) {
                                top = breakPara.remainingHeight - metrics.getTitleParagraphSpacing();
                                titleLinesCount += breakPara.lines.size();
                                showTitle = false;
                            } else {
                                top = breakPara.remainingHeight - metrics.getParagraphSpacing();
                            }
                        } while (true);
                        if (TextUtils.isEmpty(para)) {
                            para = readContentLine(br);
                            if (!TextUtils.isEmpty(para)) r++;
                        }

                        // lineCount gets the number of title lines finished on this page, not all
                        // its lines.
                        p.lineCount = titleLinesCount;
                        // endLine records r, the count of lines read so far, including any line
                        // already read for the next page.
                        p.endLine = r;
                        // textPosition is the summed length of all lines on earlier pages of this
                        // pass; the estimated pass keeps no lines, so there it stays 0.
                        p.textPosition = textPosition;
                        for (String line : p.lines) {
                            textPosition += line.length();
                        }
                        p.debugInfo = sb.toString() + debugSb.toString();

                        //添加到显示列表
                        pageList.add(p);

                        // Only a plain text page that ends the chapter in the real pass gets the
                        // chapter-end item; when the last page carries a page ad, neither that
                        // item nor the ad-only page is added.
                        if (!estimated && p.pageAd == null && TextUtils.isEmpty(para)) { //读完了
                            attachChapterEnd(book, p, top, pageAd);

                            //广告要处理
                            TxtPage adOnlyPage = null;
                            PageAdTemplate adOnly = null;
                            if (adManager.hasAvailableAd("1")) {
                                adOnlyPage = new TxtPage();
                                adOnlyPage.type = TxtPage.PageType.TYPE_AD_ONLY;
                                // position is the index the page gets once added, right after the
                                // last text page.
                                adOnlyPage.position = pageList.size();
                                adOnlyPage.endLine = r;
                                adOnlyPage.textPosition = textPosition;
                            }


                            if (adOnlyPage != null) {
                                adOnly = PageAdTemplate.arrange(adOnlyPage, "1", AdConfig.adInterval);
                            }

                            // The page is added only with an ad that loaded.
                            if (adOnly != null) {
                                pageList.add(adOnlyPage);
                                TxtPage.PageAd adOnlyAd = new TxtPage.PageAd();
                                // Its height is the ad's height plus the title height and padding.
                                adOnlyAd.height = adManager.getAdHeight() + metrics.getTitleHeight() + metrics.getTitlePadding();
                                adOnlyAd.adTemplate = adOnly;
                                adOnlyPage.pageAd = adOnlyAd;
                            }
                        }


                    } catch (Exception e) {
                        // A failure while laying out a page stops the pass, and the pages built so
                        // far are returned.
                        Log.e(TAG, "BaseBookParser parse exception", e);
                        break;
                    }
                }
            } catch (Exception e) {
                // Reached only by a failure outside the page loop, such as the mark call.
                Log.e(TAG, "BaseBookParser parse exception", e);
            }
        } finally {
            if (estimated) {
                try {
                    // Rewinds to the mark set at the start, so the second call from parseEstimated
                    // reads the chapter again.
                    br.reset();
                } catch (IOException e) {
                    // 忽略重置失败
                }
            } else {
                // Only the real pass closes the reader, so it stays open between the two passes.
                IoUtils.closeQuietly(br);
            }
        }

        return pageList;
    }

    /**
     * 处理章节结尾的推荐
     */
    private void attachChapterEnd(final Book book, final TxtPage p, float top, TxtPage.PageAd ad) {
        // The type check keeps the chapter-end item off pages that already hold a page ad.
        if (p.type == TxtPage.PageType.TYPE_TXT) {
            //处理章节结尾
            AdTemplate tplChapterEnd = loadTemplate(book, top);
            if (tplChapterEnd != null) {
                markChapterEnd(p, top, tplChapterEnd, ad);
            }
        }
    }

    /**
     * Attaches the template only if the unused height top holds its content and both margins.
     * Example: top 400 and a 300 item with 20 above and 20 below need 340, so it fits; at top 330
     * the page stays TYPE_TXT with no pageAd. The PageAd passed in is the page's own unused
     * object, filled here and set on the page.
     */
    private void markChapterEnd(TxtPage p, float top, AdTemplate tplChapterEnd, TxtPage.PageAd ad) {
        if (top >= tplChapterEnd.getContentHeight() + tplChapterEnd.getTopMargin() + tplChapterEnd.getBottomMargin()) {
            ad.adTemplate = tplChapterEnd;
            ad.height = tplChapterEnd.getContentHeight() + tplChapterEnd.getTopMargin() + tplChapterEnd.getBottomMargin();
            ad.extra = null;
            p.type = TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND;
            p.pageAd = ad;
        }
    }

    /**
     * 处理章节结尾推荐，由子类实现
     */
    protected AdTemplate loadTemplate(Book book, final float top) {
        // Returns null here, so no chapter-end item is added; subclasses supply one from the book
        // and the free height top.
        return null;
    }

    /**
     * @return 读取处理过的文本行
     */
    private String readContentLine(final BufferedReader br) throws IOException {
        // readLine is an overridable hook, so subclasses can change how raw lines come from the
        // stream.
        String lines = readLine(br);
        if (lines == null) {
            return null;
        }
        // Strips every character matched by \s, inner ones included, so a line of only spaces or
        // tabs becomes empty.
        lines = lines.replaceAll("\\s", "");
        if (TextUtils.isEmpty(lines)) {
            // Blank lines are skipped by recursing, one level per consecutive blank line, until a
            // line with text or the end of the stream.
            return readContentLine(br);
        }
        //处理行首缩进
        return BookUtils.formatLine("  " + lines + "\n");
    }

    /**
     * 将一段文本 得到显示的多行展示
     *
     * @param lines        代表的是原始的Lines
     * @param paint        画笔
     * @param remainHeight 当前剩余的高度，这个是为了计算是否超出最大的高度
     * @param lineHeight   每一行文本的行高
     * @param lineSpacing  行间距
     *
     * @return remainingText 为空时表示文本已全部排完
     */
    private BreakResult breakLines(String lines, Paint paint, float remainHeight, float lineHeight, int lineSpacing) {
        BreakResult ret = new BreakResult();
        // Null text yields no lines, an empty remainingText and the height unchanged, so callers
        // treat it as fully laid out.
        if (lines == null) {
            ret.remainingText = "";
            ret.remainingHeight = remainHeight;
            return ret;
        }

        while (remainHeight >= lineHeight) {
            // 设置 lineMargin，开始换行
            remainHeight -= lineHeight;

            //测量规定宽度内所能容纳的文字数量
            int len = paint.breakText(lines, true, pageWidth, null);
            String line = lines.substring(0, len);
            lines = lines.substring(len);

            // A lone trailing newline is joined to the last line instead of staying as leftover
            // text, so the paragraph counts as finished.
            if (lines.equals("\n")) {
                line += "\n";
                lines = "";
            }

            ret.lines.add(line);

            // Stops with overflowed false once the text is used up.
            if (lines.length() <= 0) break;

            // 剩余高度放不下下一行
            if (remainHeight < lineHeight + lineSpacing) {
                ret.overflowed = true;
                break;
            }
            remainHeight -= lineSpacing;
        }

        // If remainHeight was below one line height at the start, no line is added, the text is
        // returned whole and overflowed stays false.
        ret.remainingHeight = remainHeight;
        ret.remainingText = lines;

        return ret;
    }

    /**
     * 一行一行地读取Stream，注意，这一行没有做同一段落的行合并
     */
    protected String readLine(final BufferedReader br) throws IOException {
        return br.readLine();
    }

    @Override
    public void setSize(int width, int height) {
        // Takes effect on the next parse: pageWidth is read in each breakLines call and pageHeight
        // at the start of each parseChapter.
        this.pageWidth = width;
        this.pageHeight = height;
    }

    @Override
    public void takeCacheFrom(PageParser lastParser) {
        if (lastParser == null) {
            return;
        }

        LruCache<String, List<TxtPage>> lastPageCache = lastParser.getCache();
        if (lastPageCache == null) {
            return;
        }

        // Only chapter ids already in this cache are refreshed, each with the list the previous
        // parser holds for the same id; ids held only by the previous parser are not copied.
        Map<String, List<TxtPage>> copy = new HashMap<>(lastPageCache.size());
        Map<String, List<TxtPage>> thisLruCache = pageCache.snapshot();
        // 找到已经缓存的链表
        for (Map.Entry<String, List<TxtPage>> entry : thisLruCache.entrySet()) {
            final String id = entry.getKey();
            // LruCache.get also marks the entry as recently used in the previous parser's cache.
            final List<TxtPage> list = lastPageCache.get(id);
            if (list != null) {
                copy.put(id, list);
            }
        }

        for (Map.Entry<String, List<TxtPage>> entry : copy.entrySet()) {
            // Replaces this cache's list for the id with the previous parser's list object.
            pageCache.put(entry.getKey(), entry.getValue());
        }
    }

    //获取页面列表缓存
    @Override
    public LruCache<String, List<TxtPage>> getCache() {
        // Returns the live cache, not a copy; takeCacheFrom on another parser reads it.
        return pageCache;
    }

    /**
     * Outcome of one breakLines call: the wrapped lines, the text that did not fit (empty when all
     * fit), the height left, and whether it stopped because the next line and its spacing did not
     * fit.
     */
    private static class BreakResult {
        public List<String> lines = new ArrayList<>();
        public String remainingText;
        // 排版后剩余的高度
        public float remainingHeight;
        // isBreakFinishByOverflow， see breakLines
        public boolean overflowed = false;
    }
}
