package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.ll.fishreader.App;
import com.ll.fishreader.utils.DisplayUtils;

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

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PageConfig(int width, int height) {
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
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
        return Math.max(0, mViewWidth - 2 * mPagePadding);
    }

    /**
     * @return height of the text area, below the chapter title row and above the footer row
     */
    public int getHeight() {
        return Math.max(0, mViewHeight - getPaddingTop() - getPaddingBottom());
    }

    public int getViewWidth() {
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
        mTitlePaint.setTextSize(textSize * 1.2f);
    }

    /** The page engine reports loads through PageLoader's own listener; nothing is kept here. */
    public void setPageLoadCallback(PageLoadCallback callback) {
    }

    public int getPageCount() {
        return mPageCount;
    }

    private void applyColors() {
        PageStyle style = mNightMode ? PageStyle.NIGHT : mPageStyle;
        int color = ContextCompat.getColor(App.getContext(), style.getFontColor());
        mTextPaint.setColor(color);
        mTitlePaint.setColor(color);
    }

    /**
     * Draws the background, header and footer into bg, and the page text and its template into
     * content.
     */
    public void drawPage(TxtPage page, Bitmap bg, Bitmap content, boolean isUpdate) {
        // GAP: reader page drawing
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
        return getTextSpacing();
    }

    // 正文段落间距
    public int getParagraphSpacing() {
        return mTextSize;
    }

    /** Same as {@link #getParagraphSpacing}. */
    public int getPageHeight() {
        return getParagraphSpacing();
    }

    // 标题与正文的间距
    public int getFirstPageHeight() {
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
        return getTitleHeight() + 2 * getTitlePadding();
    }

    public int getPaddingBottom() {
        return getTitleHeight() + 2 * getTitlePadding();
    }
}
