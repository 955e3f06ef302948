/*
 * Re-paginates a book whose text was already split into pages, for a new line width and page
 * height, working outward from the page at currentPageIndex. readLine rebuilds whole paragraphs
 * from the old page lines, treating a line that ends in "\n" as a paragraph end, and keeps a
 * shared page/line cursor that restarts whenever the reading direction changes. Forward,
 * buildPages fills each new page top-down with layoutText; backward, it wraps each earlier
 * paragraph into lines, reverses them, fills pages bottom-up with layoutLines and then flips each
 * page's lines. parse puts the backward pages, turned back into reading order, in front of the
 * forward ones, renumbers them and caches the result per book id. Feed ads, an ad-only page and an
 * optional chapter-end recommendation are fitted into leftover height during the forward pass.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.utils.BookUtils;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.PageAdTemplate;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 从书本中加载页面
 */
public class TextSizeChangedBookParser implements PageParser {
    /**
     * Reading directions for readLine; lastMode remembers the last one used, so switching
     * direction resets the cursor instead of continuing from the other direction's position.
     */
    private final int MODE_INIT = 0; // 初始状态
    private final int MODE_NEXT = 1; // 加载更后连续的段落
    private final int MODE_PREV = 2; // 加载更前连续的段落

    /**
     * Pages laid out at the old size; this class only reads their lines as source text and builds
     * new page objects from them.
     */
    private List<TxtPage> pages;//已排版的页面
    private int lastMode;//上次读取的模式

    /**
     * Keyed by book id; parse stores its merged list here and returns it directly when a cached
     * entry exists and useParseCache is set.
     */
    private LruCache<String, List<TxtPage>> pageCache = new LruCache<>(3);//最多缓存3组页面
    /**
     * Reused buffer, cleared at the start of every readLine call before a paragraph is gathered
     * into it.
     */
    private StringBuilder textBuilder;
    //当前页数
    private int currentPageIndex;
    //当前读取的页数
    private int pageIndex;
    //当前行数
    private int lineIndex;
    // 一行的宽度
    private int textWidth;
    // 一页高度
    private int pageHeight;
    //页面样式信息
    private PageConfig pageStyle;

    /**
     * @param pages            页面list
     * @param currentPageIndex 当前页对应页数
     * @param width            一行的长度
     * @param height           一页的高度
     * @param pageStyle        页面样式
     */
    public TextSizeChangedBookParser(@NonNull List<TxtPage> pages, int currentPageIndex, int width, int height, PageConfig pageStyle) {
        this.pages = pages;
        this.currentPageIndex = currentPageIndex;
        // Zero is rejected as well as negatives because backward reading starts at
        // currentPageIndex - 1, which must be an existing page.
        if (this.currentPageIndex <= 0) {
            throw new IllegalArgumentException("wrong currentPageIndex for TextSizeChangedBookParser.can not be less than 0 !!");
        }
        setSize(width, height);
        this.pageStyle = pageStyle;
        this.textBuilder = new StringBuilder();
        // Starting in MODE_INIT guarantees the first readLine call, in either direction, sets the
        // cursor.
        lastMode = MODE_INIT;//初始化
    }

    /**
     * Forward pages come from the cache or from a fresh forward build; backward pages are always
     * rebuilt and placed in front unless the cached list is returned as is.
     */
    @Override
    public List<TxtPage> parse(Book book, BufferedReader br, boolean useParseCache) {
        //取出缓存的页面
        List<TxtPage> prevPages = pageCache.get(book.getId());
        //缓存中没有则向后排版
        if (prevPages == null) {
            // The forward build runs first and advances the cursor in MODE_NEXT; the backward
            // build that follows switches mode, which resets the cursor to the last line of the
            // page before currentPageIndex.
            prevPages = buildPages(book, false);
        } else if (useParseCache) {
            return prevPages;
        }
        List<TxtPage> buildList = buildPages(book, true);
        if (buildList != null) {
            // The backward build returns the page nearest the current position first, so reversing
            // puts the earliest text first before the forward pages are appended.
            Collections.reverse(buildList);
            buildList.addAll(prevPages);
            //重设pageNum和RealPageNum
            int realPageNum = 0;
            // realPageNum is a running count of paragraph ends through each page: pages ending 2
            // and then 1 paragraphs get 2 and 3; ad-only pages add nothing and repeat the previous
            // count.
            for (int i = 0; i < buildList.size(); i++) {
                if (buildList.get(i).type != TxtPage.PageType.TYPE_AD_ONLY) {
                    for (int j = 0; j < buildList.get(i).lines.size(); j++) {
                        if (buildList.get(i).lines.get(j).endsWith("\n")) {
                            realPageNum++;
                        }
                    }
                }
                buildList.get(i).realPageNum = realPageNum;
                // position becomes the index in the merged list, so the first forward page, which
                // begins with the old current page's text, sits right after all backward pages.
                buildList.get(i).position = i;
            }
        }
        pageCache.put(book.getId(), buildList);
        return buildList;
    }


    /**
     * 根据pre标志向后或向前排版页面
     */
    private List<TxtPage> buildPages(Book book, boolean pre) {
        List<TxtPage> pageList = new ArrayList<>();

        // Android reports ascent as a negative value, so descent minus ascent gives the full
        // height of one line without any spacing.
        float textAscent = pageStyle.getTextPaint().ascent();
        float lineHeight = pageStyle.getTextPaint().descent() - textAscent;
        float height = pageHeight;
        AdManager adManager = AdManager.getInstance();

        if (!pre) {

            String curParaString = readLine(MODE_NEXT);//读取一段信息
            int adPosition = 0;//广告计数
            while (curParaString != null) {
                try {
                    TxtPage txtPage = new TxtPage();
                    txtPage.type = TxtPage.PageType.TYPE_TXT;
                    // adPosition is still zero only for the first page built in this pass, so only
                    // that page is flagged.
                    if (adPosition == 0) {
                        txtPage.isFirstPage = true;
                    }
                    TxtPage.PageAd pageAd = new TxtPage.PageAd();

                    // 信息流广告
                    AdTemplate adTemplate = null;
                    adPosition++;//累加
                    // Every AD_INTERVAL-th forward page may carry a feed ad when slot "2" is
                    // enabled; if arrange returns null the page stays plain text with the full
                    // height for text.
                    if (adPosition % AdConfig.AD_INTERVAL == 0 && adManager.isAdEnabled("2")) {
                        adTemplate = PageAdTemplate.arrange(txtPage, "2", adPosition);
                    }
                    float adViewHeight = 0;
                    if (adTemplate != null) {
                        // The ad's height includes its margins, and that total is removed from the
                        // text area before it is split into two halves.
                        adViewHeight = adTemplate.getTopMargin() + adTemplate.getContentHeight() + adTemplate.getBottomMargin();
                        // 广告
                        pageAd.height = adViewHeight;
                        pageAd.adTemplate = adTemplate;

                        txtPage.pageAd = pageAd;
                        txtPage.type = TxtPage.PageType.TYPE_AD;
                    }
                    // 上下两部分文本各占去掉广告后高度的一半
                    float paddingTop = (height - adViewHeight) / 2;
                    txtPage.position = 0;
                    txtPage.title = BookUtils.getTitle(book);
                    txtPage.lines = new ArrayList<>();

                    LayoutResult layoutResult;
                    // Each half starts with (height - adViewHeight) / 2 of room, e.g. 1000 and a
                    // 200 ad give 400; curY values count down from there as lines are placed.
                    float startY = paddingTop;
                    float remainHeight;
                    float usedSpacing;
                    // Fills the upper half: a paragraph that does not fit leaves its rest in
                    // curParaString for the lower half; finished paragraphs are followed by
                    // paragraph spacing and the next one until room or text runs out.
                    while (true) {//布局--0
                        layoutResult = layoutText(curParaString, pageStyle.getTextPaint(), startY, lineHeight, pageStyle.getLineSpacing());
                        txtPage.lines.addAll(layoutResult.lines);
                        if (layoutResult.remainingText.length() > 0) {//get next line's text
                            // usedSpacing records the line spacing layoutText could not subtract,
                            // so it is taken off the leftover that moves to the lower half.
                            if (layoutResult.noRoomForSpacing) {
                                usedSpacing = pageStyle.getLineSpacing();
                            } else {
                                usedSpacing = 0;
                            }
                            remainHeight = layoutResult.remainingHeight;
                            curParaString = layoutResult.remainingText;
                            break;
                        } else {//get next paragraph
                            curParaString = readLine(MODE_NEXT);
                        }

                        // readLine gives null rather than an empty string when text runs out, and
                        // isEmpty covers both.
                        if (TextUtils.isEmpty(curParaString)) {//在获取过程中发现这是本书最后一个段落，退出
                            remainHeight = layoutResult.remainingHeight;
                            usedSpacing = 0;
                            break;
                        } else {
                            // When the gap left is smaller than the paragraph spacing, the next
                            // paragraph begins in the lower half instead.
                            if (!(layoutResult.remainingHeight >= pageStyle.getParagraphSpacing())) {
                                remainHeight = layoutResult.remainingHeight;
                                usedSpacing = pageStyle.getParagraphSpacing();
                                break;
                            }
                            // Example: 120 left and spacing 20 give the next paragraph 100 of room
                            // in this half.
                            startY = layoutResult.remainingHeight - pageStyle.getParagraphSpacing();
                        }
                    }

                    // An empty value here means the upper half consumed a whole paragraph at the
                    // very end, so one more read is tried before the lower half.
                    if (TextUtils.isEmpty(curParaString)) {
                        curParaString = readLine(MODE_NEXT);
                    }

                    // With an ad the halves keep equal fixed heights so the ad sits between them;
                    // without one, e.g. a 400 half with 30 left and 10 used spacing gives the
                    // lower half 420.
                    if (adTemplate == null) {//没有广告时，下半部分加上上半部分剩余的高度
                        paddingTop += remainHeight - usedSpacing;
                    }

                    // Fills the lower half the same way; on exit paddingTop holds the free height
                    // under the last line, which is offered to the chapter-end recommendation.
                    while (true) {//布局--1
                        layoutResult = layoutText(curParaString, pageStyle.getTextPaint(), paddingTop, lineHeight, pageStyle.getLineSpacing());
                        txtPage.lines.addAll(layoutResult.lines);
                        if (layoutResult.remainingText.length() > 0) {//get next line's text
                            curParaString = layoutResult.remainingText;
                            break;
                        } else {//get next paragraph
                            curParaString = readLine(MODE_NEXT);
                        }

                        if (TextUtils.isEmpty(curParaString)) {//在获取过程中发现这是本书最后一个段落，退出
                            paddingTop = layoutResult.remainingHeight;
                            break;
                        } else {
                            // This test is strict, while the upper half accepts a gap exactly
                            // equal to the paragraph spacing.
                            if (layoutResult.remainingHeight > pageStyle.getParagraphSpacing()) {
                                paddingTop = layoutResult.remainingHeight - pageStyle.getParagraphSpacing();
                            } else {
                                if (layoutResult.remainingHeight > 0) {
                                    paddingTop = layoutResult.remainingHeight;
                                }
                                break;
                            }
                        }
                    }

                    // Same extra read as after the upper half, so the end test below sees null
                    // only when no text remains.
                    if (TextUtils.isEmpty(curParaString)) {//在获取过程中发现这是本书最后一个段落，退出
                        curParaString = readLine(MODE_NEXT);
                    }
                    pageList.add(txtPage);
                    // Only the last forward page reaches this branch, and only without a feed ad:
                    // it may get a chapter-end recommendation and be followed by one ad-only page.
                    if (txtPage.pageAd == null && TextUtils.isEmpty(curParaString)) {
                        attachTextAd(book, txtPage, paddingTop, pageAd);
                        TxtPage adPage = null;
                        if (adManager.isAdEnabled("1")) {
                            adPage = new TxtPage();
                            adPage.type = TxtPage.PageType.TYPE_AD_ONLY;
                            // This position is provisional; parse overwrites every page's position
                            // with its index in the merged list.
                            adPage.position = pageList.size();
                        }
                        PageAdTemplate adOnlyTemplate = null;
                        if (adPage != null) {
                            // The ad-only page is arranged with AD_INTERVAL as its position
                            // argument rather than the running page count.
                            adOnlyTemplate = PageAdTemplate.arrange(adPage, "1", AdConfig.AD_INTERVAL);
                        }
                        // The page is added only with an ad that loaded.
                        if (adOnlyTemplate != null) {
                            // The ad-only page is added before its ad record is attached; both
                            // refer to the same adPage object, so the order has no effect on the
                            // list.
                            pageList.add(adPage);
                            TxtPage.PageAd adOnlyAd = new TxtPage.PageAd();
                            // The ad-only page's height is the manager's ad height plus the page
                            // style's top and bottom padding.
                            adOnlyAd.height = adManager.getAdHeight() + pageStyle.getPaddingTop() + pageStyle.getPaddingBottom();
                            adOnlyAd.adTemplate = adOnlyTemplate;
                            adPage.pageAd = adOnlyAd;
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the forward build; pages added before the failure are
                    // still returned.
                    break;
                }
            }
            return pageList;

        } else {//加载前面（旧）的数据
            // The paragraph before the current page is wrapped at the new width and reversed, so
            // the list head is its last line, the first to be placed bottom-up.
            List<String> paraList = wrapTextReversed(readLine(MODE_PREV), pageStyle.getTextPaint());
            // Counted from the page just before the current one going backward, so feed ads fall
            // every AD_INTERVAL pages in that direction.
            int adPosition = 0;//需要倒序插入广告的位置
            try {
                while (paraList != null && paraList.size() > 0) {
                    TxtPage txtPage = new TxtPage();
                    txtPage.type = TxtPage.PageType.TYPE_TXT;
                    TxtPage.PageAd pageAd = new TxtPage.PageAd();
                    // 信息流广告
                    AdTemplate adTemplate = null;
                    adPosition++;//累加
                    if (adPosition % AdConfig.AD_INTERVAL == 0 && adManager.isAdEnabled("2")) {
                        adTemplate = PageAdTemplate.arrange(txtPage, "2", adPosition);
                    }
                    float adViewHeight = 0;
                    if (adTemplate != null) {
                        adViewHeight = adTemplate.getTopMargin() + adTemplate.getContentHeight() + adTemplate.getBottomMargin();
                        pageAd.height = adViewHeight;
                        pageAd.adTemplate = adTemplate;

                        txtPage.pageAd = pageAd;
                        txtPage.type = TxtPage.PageType.TYPE_AD;
                    }
                    float paddingTop = (height - adViewHeight) / 2;
                    txtPage.position = 0;
                    txtPage.title = BookUtils.getTitle(book);
                    txtPage.lines = new ArrayList<>();

                    LayoutResult layoutResult;
                    float startY = paddingTop;
                    float remainHeight;
                    float usedSpacing;
                    // Same two-half split as forward, but lines are placed from the end of the
                    // text, so this first pass fills what becomes the lower half once the page's
                    // lines are reversed.
                    while (true) {//布局--0
                        // layoutLines removes placed lines from paraList itself, so remainingLines
                        // is that same list minus what fitted.
                        layoutResult = layoutLines(paraList, startY, lineHeight, pageStyle.getLineSpacing());

                        txtPage.lines.addAll(layoutResult.lines);
                        if (layoutResult.remainingLines != null && layoutResult.remainingLines.size() > 0) {//get next line's text
                            if (layoutResult.noRoomForSpacing) {
                                usedSpacing = pageStyle.getLineSpacing();
                            } else {
                                usedSpacing = 0;
                            }
                            remainHeight = layoutResult.remainingHeight;
                            paraList = layoutResult.remainingLines;
                            break;
                        } else {//get next paragraph
                            // Once the first page's top line is consumed, readLine returns null
                            // and wrapTextReversed yields an empty list, which ends the outer
                            // loop.
                            paraList = wrapTextReversed(readLine(MODE_PREV), pageStyle.getTextPaint());
                        }

                        if (!(layoutResult.remainingHeight >= pageStyle.getParagraphSpacing())) {
                            remainHeight = layoutResult.remainingHeight;
                            usedSpacing = pageStyle.getParagraphSpacing();
                            break;
                        }
                        startY = layoutResult.remainingHeight - pageStyle.getParagraphSpacing();
                    }

                    if (paraList == null || paraList.size() == 0) {
                        paraList = wrapTextReversed(readLine(MODE_PREV), pageStyle.getTextPaint());
                    }

                    // Without a feed ad, the leftover of the lower half moves into the upper half,
                    // as in the forward pass.
                    if (adTemplate == null) {//没有广告时，下半部分加上上半部分剩余的高度
                        paddingTop += remainHeight - usedSpacing;
                    }

                    // Fills the remaining half with earlier lines until room or text runs out.
                    while (true) {//布局--1
                        layoutResult = layoutLines(paraList, paddingTop, lineHeight, pageStyle.getLineSpacing());
                        txtPage.lines.addAll(layoutResult.lines);
                        if (layoutResult.remainingLines != null && layoutResult.remainingLines.size() > 0) {//get next line's text
                            paraList = layoutResult.remainingLines;
                            break;
                        } else {//get next paragraph
                            paraList = wrapTextReversed(readLine(MODE_PREV), pageStyle.getTextPaint());
                        }

                        if (layoutResult.remainingHeight > pageStyle.getParagraphSpacing()) {
                            paddingTop = layoutResult.remainingHeight - pageStyle.getParagraphSpacing();
                        } else {
                            if (layoutResult.remainingHeight > 0) {
                                paddingTop = layoutResult.remainingHeight;
                            }
                            break;
                        }
                    }

                    if (paraList == null || paraList.size() == 0) {
                        paraList = wrapTextReversed(readLine(MODE_PREV), pageStyle.getTextPaint());
                    }

                    // Lines were gathered last-first, so reversing them gives top-to-bottom
                    // reading order.
                    Collections.reverse(txtPage.lines);
                    pageList.add(txtPage);
                }
            } catch (Exception e) {
            }
            // Any exception ends the backward build without being reported; pages finished before
            // it are returned.
            return pageList;
        }
    }

    /**
     * Only a plain text page can get a chapter-end template; curY is the free height left under
     * its last line.
     */
    private void attachTextAd(Book book, TxtPage txtPage, float curY, TxtPage.PageAd pageAd) {
        if (txtPage.type == TxtPage.PageType.TYPE_TXT) {
            // createAdTemplate returns null in this class, so nothing is attached unless a
            // subclass overrides it.
            AdTemplate adTemplate = createAdTemplate(book, curY);
            if (adTemplate != null) {
                markChapterEnd(txtPage, curY, adTemplate, pageAd);
            }
        }
    }

    private void markChapterEnd(TxtPage txtPage, float curY, AdTemplate adTemplate, TxtPage.PageAd pageAd) {
        // The template is attached only if the free height covers margins plus content, e.g. 300
        // free against 20 + 20 + 200 = 240 fits; otherwise the page is left as it was.
        if (curY >= adTemplate.getTopMargin() + adTemplate.getBottomMargin() + adTemplate.getContentHeight()) {
            pageAd.adTemplate = adTemplate;
            pageAd.height = adTemplate.getTopMargin() + adTemplate.getBottomMargin() + adTemplate.getContentHeight();
            pageAd.extra = null;
            txtPage.type = TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND;
            txtPage.pageAd = pageAd;
        }
    }

    /**
     * Splits a paragraph into lines no wider than textWidth; Paint.breakText counts how many
     * characters starting at i fit in that width.
     */
    private List<String> wrapText(String paraChunk, Paint paint) {
        List<String> paraList = new ArrayList<>();
        // Null or empty input gives an empty list, which the backward loop treats as the end of
        // text.
        if (TextUtils.isEmpty(paraChunk)) {
            return paraList;
        }

        WRAP_LOOP:
        for (int i = 0; ; ) {
            int numChars = paint.breakText(paraChunk, i, paraChunk.length(), true, textWidth, null);
            String subStr = paraChunk.substring(i, i + numChars);
            // A newline left alone on its own line is joined to the line before, so "abcdef\n"
            // with six characters per line ends as one line "abcdef\n", keeping the paragraph-end
            // marker on real text.
            if (subStr.equals("\n") && paraList.size() > 0) {
                String preLineStr = paraList.get(paraList.size() - 1);
                preLineStr += subStr;
                paraList.remove(paraList.size() - 1);
                paraList.add(preLineStr);

                break WRAP_LOOP;
            } else {
                paraList.add(subStr);
            }

            // The loop ends when the characters taken reach the end of the paragraph; otherwise i
            // moves past the line just taken.
            if (i + numChars == paraChunk.length()) {
                break WRAP_LOOP;
            } else {
                i += numChars;
            }
        }

        return paraList;
    }

    private List<String> wrapTextReversed(String paraChunk, Paint paint) {
        List<String> result = wrapText(paraChunk, paint);
        if (result != null) {
            // Reversed so index 0 is the paragraph's last line, which layoutLines places first
            // when filling bottom-up.
            Collections.reverse(result);
        }
        return result;
    }


    /**
     * Places lines from the head of paraList while height allows; each line costs
     * lineHeightNoSpacing and each gap between lines costs paragraphSpace, which callers pass as
     * the line spacing. Example: 100 of room, 30 per line and 10 spacing give line (70), gap (60),
     * line (30), then 30 < 40 sets noRoomForSpacing and returns 30.
     */
    private LayoutResult layoutLines(List<String> paraList, float startY, float lineHeightNoSpacing, int paragraphSpace) {
        LayoutResult result = new LayoutResult();
        // Empty or null input reports 0 remaining height, unlike layoutText, which returns startY
        // for null text.
        if (paraList == null || paraList.size() == 0) {
            result.remainingLines = paraList;
            result.remainingHeight = 0;
            return result;
        }

        float curY = startY;
        Iterator<String> iter = paraList.iterator();
        LAYOUT_LOOP:
        while (true) {
            if (curY < lineHeightNoSpacing) {//not enough space for a line
                break LAYOUT_LOOP;
            } else {//do layout
                curY -= lineHeightNoSpacing;

                String lineStr = iter.next();
                // Removing through the iterator shortens the caller's own list, which the caller
                // then keeps as the unplaced remainder.
                iter.remove();

                result.lines.add(lineStr);

                // hasNext means more lines of the same paragraph remain, so a gap is needed before
                // the next one.
                if (iter.hasNext()) {  //  不是一段的最后一行
                    if (curY < paragraphSpace + lineHeightNoSpacing) {//not enough space for paragraph space
                        result.noRoomForSpacing = true;
                        break LAYOUT_LOOP;
                    } else {
                        curY -= paragraphSpace;
                    }
                } else {//in the end of paragraph
                    break LAYOUT_LOOP;
                }
            }
        }

        result.remainingHeight = curY;//剩余空间
        result.remainingLines = paraList;//未完成的text
        return result;
    }

    /**
     * Shared result type: layoutText fills remainingText, layoutLines fills remainingLines, and
     * both set remainingHeight and noRoomForSpacing.
     */
    private static class LayoutResult {
        List<String> remainingLines;//未完成的行
        String remainingText;//未完成的内容
        float remainingHeight;//剩余空间
        List<String> lines;//当前页的文本
        boolean noRoomForSpacing;// 剩余空间不足以放下行距
        LayoutResult() {
            lines = new ArrayList<>();
            noRoomForSpacing = false;
        }
    }

    /**
     * Works like layoutLines but breaks the string into lines as it goes; null text returns startY
     * unchanged and an empty remainder, which callers read as a finished paragraph.
     */
    private LayoutResult layoutText(String paraChunk, Paint paint, float startY, float lineHeightNoSpacing, int paragraphSpace) {
        LayoutResult result = new LayoutResult();
        if (paraChunk == null) {
            result.remainingHeight = startY;
            result.remainingText = "";
            return result;
        }

        float curY = startY;
        LAYOUT_LOOP:
        while (true) {
            if (curY < lineHeightNoSpacing) {//not enough space for a line
                break LAYOUT_LOOP;
            } else {//do layout
                curY -= lineHeightNoSpacing;

                // breakText measures from the start of what is left of the paragraph, so each pass
                // takes the next line's worth of characters.
                int numChars = paint.breakText(paraChunk, true, textWidth, null);
                String lineStr = paraChunk.substring(0, numChars);
                paraChunk = paraChunk.substring(numChars);
                // Keeps the paragraph-end marker on the last text line instead of producing a line
                // that holds only "\n".
                if (paraChunk.equals("\n")) {//剩余内容只有换行符时并入当前行
                    lineStr = lineStr + "\n";
                    paraChunk = "";
                }
                result.lines.add(lineStr);

                if (paraChunk.length() > 0) {
                    if (curY < paragraphSpace + lineHeightNoSpacing) {//not enough space for paragraph space
                        result.noRoomForSpacing = true;
                        break LAYOUT_LOOP;
                    } else {
                        curY -= paragraphSpace;//减去行距
                    }
                } else {//in the end of paragraph
                    break LAYOUT_LOOP;
                }
            }
        }

        result.remainingHeight = curY;
        // remainingText is the unplaced tail; empty means the whole paragraph fitted.
        result.remainingText = paraChunk;//  未完成的text
        return result;
    }

    /**
     * 读取一段文本（向后或向前）
     */
    private String readLine(int mode) {
        textBuilder.delete(0, textBuilder.length());
        if (lastMode != mode) {
            if (mode == MODE_NEXT) {
                pageIndex = currentPageIndex;
                lineIndex = 0;
            } else if (mode == MODE_PREV) {
                pageIndex = currentPageIndex - 1;
                lineIndex = pages.get(pageIndex).lines.size() - 1;
            }
            lastMode = mode;
        }
        if (mode == MODE_NEXT) {
            // Once the cursor has passed the last page, forward reading is over.
            if (pageIndex >= pages.size()) {
                return null;
            }
            boolean flag = false;
            GET_TEXT:
            for (int i = pageIndex; i < pages.size(); i++) {
                // Ad-only pages are skipped in the forward direction since they hold no book text.
                if (pages.get(i).type != TxtPage.PageType.TYPE_AD_ONLY) {
                    for (int j = lineIndex; j < pages.get(i).lines.size(); j++) {
                        String temp = pages.get(i).lines.get(j);
                        if (!temp.endsWith("\n")) {
                            textBuilder.append(temp);
                        } else {//如果这一行已结束回车
                            textBuilder.append(temp);
                            pageIndex = i;
                            lineIndex = j + 1;//改变下一次读取的行数
                            if (lineIndex >= pages.get(i).lines.size()) {//当前这一页已经提取完了
                                pageIndex = i + 1;//改变下一次读取的页数
                                lineIndex = 0;//改变下一次读取的行数
                            }
                            flag = true;
                            break GET_TEXT;
                        }
                    }
                    if (flag) {
                        break GET_TEXT;
                    } else {
                        lineIndex = 0;
                    }
                }
            }
            // Text left without a closing "\n" at the end is still returned; an empty buffer
            // becomes null.
            String tempText = textBuilder.toString();
            if (!TextUtils.isEmpty(tempText)) {
                return tempText;
            } else {
                return null;
            }
        } else {
            if (pageIndex == -1 || lineIndex == -1) {
                return null;
            }

            boolean flag = false;
            REVERSE_GET_TEXT:
            for (int i = pageIndex; i >= 0; i--) {
                for (int j = lineIndex; j >= 0; j--) {
                    textBuilder.insert(0, pages.get(i).lines.get(j));
                    // At the top of a page the paragraph continues on the previous page unless
                    // that page's last line already ends a paragraph.
                    if (j - 1 < 0) {//需要反向读新页
                        int nextPageIndex = i - 1;
                        if (nextPageIndex < 0) {//反向查找越界,查找结束
                            flag = true;
                            pageIndex = -1;
                            lineIndex = -1;
                            break REVERSE_GET_TEXT;
                        }
                        int nextLineIndex = pages.get(nextPageIndex).lines.size() - 1;
                        if (pages.get(nextPageIndex).lines.get(nextLineIndex).endsWith("\n")) {//上页最后一个元素是段尾,返回上页
                            flag = true;
                            pageIndex = nextPageIndex;
                            lineIndex = nextLineIndex;
                            break REVERSE_GET_TEXT;
                        }
                    } else {
                        if (pages.get(i).lines.get(j - 1).endsWith("\n")) {//当前要插入的行不是本页第一行，并且prev行是段尾，即已经是第二段，查找结束
                            flag = true;
                            pageIndex = i;
                            lineIndex = j - 1;
                            break REVERSE_GET_TEXT;
                        }
                    }
                }
                if (flag) {
                    break REVERSE_GET_TEXT;
                } else {
                    // Reached only for pages after the first, because at page 0 the branch above
                    // always sets flag; reading continues from the previous page's last line.
                    lineIndex = pages.get(i - 1).lines.size() - 1;
                }
            }

            String tempText = textBuilder.toString();
            if (!TextUtils.isEmpty(tempText)) {
                return tempText;
            } else {
                return null;
            }
        }
    }


    @Override
    public void setSize(int width, int height) {
        // The new sizes take effect on the next buildPages, which reads textWidth for line
        // breaking and pageHeight for the two halves.
        this.textWidth = width;
        this.pageHeight = height;
    }

    @Override
    public LruCache<String, List<TxtPage>> getCache() {
        // The returned cache is the parser's own instance, so entries put or removed by the caller
        // change what parse finds.
        return pageCache;
    }

    // 子类可返回章末推荐模板
    protected AdTemplate createAdTemplate(Book book, float curY) {
        // Returning null here means attachTextAd never marks a chapter end in this class.
        return null;
    }

    @Override
    public void takeCacheFrom(PageParser lastParser) {

    }
}
