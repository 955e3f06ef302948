/*
 * Pairs a background colour resource with a text colour resource for each page theme, NIGHT
 * included. Both getters return resource ids, not colour values. The recommendation card, for
 * example, passes getBgColor straight to setBackgroundResource.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.ColorRes;

import com.ll.fishreader.R;

/**
 * Page colours: background and text.
 */
public enum PageStyle {
    BG_0(R.color.page_style_bg_0, R.color.page_style_font_0),
    BG_1(R.color.page_style_bg_1, R.color.page_style_font_1),
    BG_2(R.color.page_style_bg_2, R.color.page_style_font_2),
    BG_3(R.color.page_style_bg_3, R.color.page_style_font_3),
    NIGHT(R.color.page_style_bg_night, R.color.page_style_font_night);

    private final int bgColor;
    private final int fontColor;

    PageStyle(@ColorRes int bgColor, @ColorRes int fontColor) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    @ColorRes
    public int getBgColor() {
        return bgColor;
    }

    @ColorRes
    public int getFontColor() {
        return fontColor;
    }
}
