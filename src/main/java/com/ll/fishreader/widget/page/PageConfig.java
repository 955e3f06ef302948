/*
 * Holds one reader's page geometry and paints, and draws pages into bitmaps. Setting the text size
 * sizes the text paint and the title paint (1.2 times larger), and every spacing is derived from
 * those sizes. Style and night mode recolour all three paints and the background through
 * applyColors. drawPage splits a page into two bitmaps. The background bitmap holds the fill,
 * header title, battery, clock and page number, and is redrawn on every update. The content bitmap
 * holds text, ad or status tip, and is redrawn only when the call is not an update.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.utils.BookUtils;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.Collections;
import java.util.List;

/**
 * Page metrics and paints for one reader: view size, padding, text size, style and night mode.
 * The content area is the view minus the padding and the header and footer rows.
 */
public class PageConfig {
    private int mViewWidth;
    private int mViewHeight;
    private int mPagePadding;
    private int mTextSize;
    private PageStyle mPageStyle = PageStyle.BG_0;
    private boolean mNightMode;
    private int mPageCount;
    /**
     * Set only in applyColors, so it follows the last setPageStyle or setNightMode call.
     */
    private int mBgColor;
    // battery level in percent, shown in the footer
    private int mBattery = 100;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // header, footer and battery
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PageConfig(int width, int height) {
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Tip text is as tall as the header row, so header and footer text fill their rows.
        mTipPaint.setTextSize(getTitleHeight());
        // This stroke width sets the battery outline and every inset inside the icon.
        mTipPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        // setTextSize runs here so the spacings are usable before any style is set. Colours come
        // only later, from setPageStyle or setNightMode.
        setTextSize(DisplayUtils.dpToPx(18));
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    /**
     * @return width of the text area
     */
    public int getWidth() {
        // A view of 1080 with padding 48 gives 984. Very small views clamp to 0.
        return Math.max(0, mViewWidth - 2 * mPagePadding);
    }

    /**
     * @return height of the text area, below the chapter title row and above the footer row
     */
    public int getHeight() {
        // Top and bottom each take a 12dp row plus 8dp above and below it, so the text area is the
        // view minus 56dp.
        return Math.max(0, mViewHeight - getPaddingTop() - getPaddingBottom());
    }

    public int getViewWidth() {
        // Never below 1, because Bitmap.createBitmap in PageCache rejects a size of zero.
        return Math.max(1, mViewWidth);
    }

    public int getViewHeight() {
        return Math.max(1, mViewHeight);
    }

    public void setPagePadding(int padding) {
        mPagePadding = padding;
    }

    public void setPageStyle(PageStyle pageStyle) {
        mPageStyle = pageStyle;
        applyColors();
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        applyColors();
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        // Text size 54 gives a title size of 64.8. The spacings then come out as 27 for text
        // lines, 32 for title lines (64 / 2), 54 for paragraphs and 64 after the title.
        mTitlePaint.setTextSize(textSize * 1.2f);
    }

    /** The page engine reports loads through PageLoader's own listener; nothing is kept here. */
    public void setPageLoadCallback(PageLoadCallback callback) {
    }

    public int getPageCount() {
        return mPageCount;
    }

    private void applyColors() {
        // Night mode overrides the chosen style but does not overwrite mPageStyle, so turning
        // night mode off brings that style back.
        PageStyle style = mNightMode ? PageStyle.NIGHT : mPageStyle;
        int color = ContextCompat.getColor(App.getContext(), style.getFontColor());
        mTextPaint.setColor(color);
        mTitlePaint.setColor(color);
        mTipPaint.setColor(color);
        mBgColor = ContextCompat.getColor(App.getContext(), style.getBgColor());
    }

    public void setBattery(int battery) {
        mBattery = battery;
    }

    /**
     * Draws the background, header and footer into bg, and the page text and its template into
     * content. An update redraws bg only (the footer's time and battery); either bitmap may be null.
     */
    public void drawPage(TxtPage page, Bitmap bg, Bitmap content, boolean isUpdate) {
        // The background needs no clearing because drawColor in SRC mode replaces every pixel.
        // Content is drawn only as text on transparent, so it is erased first.
        if (bg != null) {
            drawBackground(page, new Canvas(bg));
        }
        if (content != null && !isUpdate) {
            content.eraseColor(0);
            drawContent(page, new Canvas(content));
        }
    }

    private void drawBackground(TxtPage page, Canvas canvas) {
        canvas.drawColor(mBgColor, PorterDuff.Mode.SRC);
        int width = mViewWidth - 2 * mPagePadding;
        if (page.title != null) {
            CharSequence title = TextUtils.ellipsize(BookUtils.formatLine(page.title), mTipPaint, width, TextUtils.TruncateAt.END);
            // The baseline sits below the top padding by the ascent, so the title's top lies 8dp
            // from the view's top.
            canvas.drawText(title, 0, title.length(), mPagePadding, getTitlePadding() - mTipPaint.ascent(), mTipPaint);
        }
        // footer: battery and time on the left, page x/y on the right
        float bottom = mViewHeight - getTitlePadding();
        // The footer row's bottom is 8dp above the view's bottom, and the text's descent rests on
        // it.
        float baseline = bottom - mTipPaint.descent();
        // The battery body is 0.6 rows tall and twice as wide. With a 36 px row the body is 21.6
        // by 43.2 and spans 28.8 to 7.2 above the bottom, centred in the row.
        float h = getTitleHeight() * 0.6f;
        float top = bottom - (getTitleHeight() + h) / 2;
        float w = 2 * h;
        float inset = mTipPaint.getStrokeWidth();
        mTipPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mPagePadding, top, mPagePadding + w, top + h, mTipPaint);
        mTipPaint.setStyle(Paint.Style.FILL);
        // The terminal nub sits on the body's right side: two strokes wide and covering the middle
        // half of its height.
        canvas.drawRect(mPagePadding + w, top + h / 4, mPagePadding + w + inset * 2, top + h * 3 / 4, mTipPaint);
        // The fill is inset two strokes on every side, and its width scales with the battery level
        // clamped to 0–100. With w 43.2, a stroke of 3 and 50 percent, it is 15.6 wide.
        canvas.drawRect(mPagePadding + inset * 2, top + inset * 2,
                mPagePadding + inset * 2 + (w - inset * 4) * Math.max(0, Math.min(100, mBattery)) / 100f, top + h - inset * 2, mTipPaint);
        // The clock starts one body height to the right of the nub.
        canvas.drawText(BookUtils.formatTime(System.currentTimeMillis(), "HH:mm"), mPagePadding + w + inset * 2 + h, baseline, mTipPaint);
        // The page number appears only on loaded pages (status 2), right-aligned by its measured
        // width. Position 4 of 12 reads 5/12.
        if (page.status == 2) {
            String pages = (page.position + 1) + "/" + page.pageCount;
            canvas.drawText(pages, mViewWidth - mPagePadding - mTipPaint.measureText(pages), baseline, mTipPaint);
        }
    }

    /**
     * Lays the lines out as the parser counted them: a title gap before and after the title lines,
     * line spacing inside a paragraph and a paragraph gap after a line ending one. An ad takes its
     * room where the lines no longer fit above it, a chapter-end template below the last line.
     */
    private void drawContent(TxtPage page, Canvas canvas) {
        // Any page not loaded shows only a centred tip: status 3 shows the error tip, 4 the empty
        // tip and anything else the loading tip. Its baseline sits at half the view height.
        if (page.status != 2) {
            int text = page.status == 3 ? R.string.read_page_error : page.status == 4 ? R.string.read_page_empty : R.string.read_page_loading;
            String tip = App.getContext().getString(text);
            canvas.drawText(tip, (mViewWidth - mTextPaint.measureText(tip)) / 2, mViewHeight / 2f, mTextPaint);
            return;
        }
        // An ad counts only when it has a template.
        TxtPage.PageAd ad = page.pageAd != null && page.pageAd.adTemplate != null ? page.pageAd : null;
        boolean chapterEnd = page.type == TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND;
        // top of the ad's room in the text area, -1 once drawn or without one
        float adTop = -1;
        // On a chapter-end page the ad goes right below the last line, so no room is reserved for
        // it.
        if (ad != null && !chapterEnd) {
            switch (ad.adTemplate.getLocation()) {
                case LOCATION_TOP:
                    adTop = 0;
                    break;
                case LOCATION_BOTTOM:
                    // With a text area of 1800 and an ad of 300, a bottom ad starts at 1500 and
                    // any other location at 750.
                    adTop = getHeight() - ad.height;
                    break;
                default:
                    adTop = (getHeight() - ad.height) / 2;
                    break;
            }
        }
        int top = getPaddingTop();
        // The first page of a chapter with title lines starts one title-to-text gap down.
        float y = page.position == 0 && page.lineCount > 0 ? getTitleParagraphSpacing() : 0;
        float bottom = 0;
        List<String> lines = page.lines == null ? Collections.<String>emptyList() : page.lines;
        for (int i = 0; i < lines.size(); i++) {
            boolean title = i < page.lineCount;
            Paint paint = title ? mTitlePaint : mTextPaint;
            float lineHeight = paint.descent() - paint.ascent();
            // The ad is drawn before the first line that would reach its room, and the text
            // carries on below it. With adTop 750, y 720 and a 60 high line, 780 > 750, so the ad
            // is drawn at 750 and y becomes 1050.
            if (adTop >= 0 && y + lineHeight > adTop) {
                drawAd(canvas, ad, top + adTop);
                y = adTop + ad.height;
                adTop = -1;
            }
            String line = lines.get(i);
            boolean paragraphEnd = line.endsWith("\n");
            // A trailing newline marks a paragraph end and is cut off before drawing. The baseline
            // lies the ascent below the line's top.
            canvas.drawText(paragraphEnd ? line.substring(0, line.length() - 1) : line, mPagePadding, top + y - paint.ascent(), paint);
            y += lineHeight;
            // Marks the end of the last drawn line without the gap after it; a chapter-end ad is
            // placed there.
            bottom = y;
            // After the last title line the title-to-text gap wins, even if that line ends a
            // paragraph. Otherwise a paragraph end takes the paragraph gap, and other lines take
            // title or text line spacing.
            y += i == page.lineCount - 1 ? getTitleParagraphSpacing() : paragraphEnd ? getParagraphSpacing() : title ? getTitleSpacing() : getTextSpacing();
        }
        // An ad whose room no line reached, such as a bottom ad on a short page, is still drawn at
        // its own place.
        if (ad != null && (chapterEnd || adTop >= 0)) {
            drawAd(canvas, ad, top + (chapterEnd ? bottom : adTop));
        }
    }

    private void drawAd(Canvas canvas, TxtPage.PageAd ad, float top) {
        ad.adTemplate.drawAd(canvas, (int) top + ad.adTemplate.getTopMargin(), mPagePadding, mPagePadding, mViewWidth);
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    public Paint getTitlePaint() {
        return mTitlePaint;
    }

    // 正文行间距
    public int getTextSpacing() {
        return mTextSize / 2;
    }

    // 标题行间距
    public int getTitleSpacing() {
        return (int) mTitlePaint.getTextSize() / 2;
    }

    /** Same as {@link #getTextSpacing}. */
    public int getLineSpacing() {
        // Body text line spacing under a second name.
        return getTextSpacing();
    }

    // 正文段落间距
    public int getParagraphSpacing() {
        return mTextSize;
    }

    // 标题与正文的间距
    public int getTitleParagraphSpacing() {
        return (int) mTitlePaint.getTextSize();
    }

    // 页眉（章节名）一行的高度
    public int getTitleHeight() {
        return DisplayUtils.dpToPx(12);
    }

    public int getTitlePadding() {
        return DisplayUtils.dpToPx(8);
    }

    public int getPaddingTop() {
        // A 12dp row with 8dp above and below takes 28dp, the same as getPaddingBottom.
        return getTitleHeight() + 2 * getTitlePadding();
    }

    public int getPaddingBottom() {
        return getTitleHeight() + 2 * getTitlePadding();
    }
}
