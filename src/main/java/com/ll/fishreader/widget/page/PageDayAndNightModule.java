/*
 * Pairs each reader-menu element with a day resource id and a night resource id, so the menu can
 * restyle itself from a single boolean. Callers take the constant for an element and call
 * getResoures with the current mode. The enum keeps no mode state of its own, so after a mode
 * switch every constant has to be asked again. Many constants share the same pair, so one change
 * in the resources reaches every element that uses that pair.
 */
package com.ll.fishreader.widget.page;

import com.ll.fishreader.R;

/**
 * Day and night resources of the reader menu: each constant holds a day and a night colour or
 * drawable.
 */
public enum PageDayAndNightModule {
    TOP_MENU_BG_COLOR(R.color.page_menu_bg_day, R.color.page_menu_bg_night),
    READ_BACK(R.drawable.page_menu_back_day, R.drawable.page_menu_back_night),
    /**
     * The storytelling, brief and report-error rows use the item background pair. The top, bottom,
     * more-setting, cache and no-ad entries use the menu background pair instead, so the two
     * backgrounds can differ.
     */
    STORYTELLING_BG_COLOR(R.color.page_menu_item_bg_day, R.color.page_menu_item_bg_night),
    STORYTELLING_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    STORYTELLING_COMPOUND_DRAWABLE(R.drawable.page_menu_storytelling_day, R.drawable.page_menu_storytelling_night),
    BRIEF_BG_COLOR(R.color.page_menu_item_bg_day, R.color.page_menu_item_bg_night),
    BRIEF_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    BRIEF_COMPOUND_DRAWABLE(R.drawable.page_menu_brief_day, R.drawable.page_menu_brief_night),
    REPORT_ERROR_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    REPORT_ERROR_BG_COLOR(R.color.page_menu_item_bg_day, R.color.page_menu_item_bg_night),
    REPORT_ERROR_COMPOUND_DRAWABLE(R.drawable.page_menu_report_error_day, R.drawable.page_menu_report_error_night),
    MORE_SETTING_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    MORE_SETTING_BG_COLOR(R.color.page_menu_bg_day, R.color.page_menu_bg_night),
    MORE_SETTING_COMPOUND_DRAWABLE(R.drawable.page_menu_more_day, R.drawable.page_menu_more_night),
    MORE_SETTING_LI_COMPOUND_DRAWABLE(R.drawable.page_menu_more_panel_day, R.drawable.page_menu_more_panel_night),
    CHAPTER_CACHE_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    CHAPTER_CACHE_COMPOUND_DRAWABLE(R.drawable.page_menu_cache_day, R.drawable.page_menu_cache_night),
    CHAPTER_CACHE_BG_COLOR(R.color.page_menu_bg_day, R.color.page_menu_bg_night),
    NO_AD_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    NO_AD_BG_COLOR(R.color.page_menu_bg_day, R.color.page_menu_bg_night),
    NO_AD_COMPOUND_DRAWABLE(R.drawable.page_menu_no_ad_day, R.drawable.page_menu_no_ad_night),
    BOTTOM_MENU_BG_COLOR(R.color.page_menu_bg_day, R.color.page_menu_bg_night),
    PRE_CHAPTER_DRAWABLE(R.drawable.page_menu_pre_chapter_day, R.drawable.page_menu_pre_chapter_night),
    NEXT_CHAPTER_DRAWABLE(R.drawable.page_menu_next_chapter_day, R.drawable.page_menu_next_chapter_night),
    CHAPTER_PROGRESS_DRAWABLE(R.drawable.page_menu_progress_day, R.drawable.page_menu_progress_night),
    CHAPTER_PROGRESS_THUMB(R.drawable.page_menu_progress_thumb_day, R.drawable.page_menu_progress_thumb_night),
    CATEGORY_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    CATEGORY_COMPOUND_DRAWABLE(R.drawable.page_menu_category_day, R.drawable.page_menu_category_night),
    NIGHT_MODE_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    NIGHT_MODE_COMPOUND_DRAWABLE(R.drawable.page_menu_night_mode_day, R.drawable.page_menu_night_mode_night),
    SETTING_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    SETTING_COMPOUND_DRAWABLE(R.drawable.page_menu_setting_day, R.drawable.page_menu_setting_night),
    SHUQUAN_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    SHUQUAN_COMPOUND_DRAWABLE(R.drawable.page_menu_shuquan_day, R.drawable.page_menu_shuquan_night),
    READ_TV_CHAPTER_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    ORDER_TEXT_COLOR(R.color.page_menu_text_day, R.color.page_menu_text_night),
    /**
     * The chapter-order arrows have separate descending and ascending constants, and their night
     * drawables carry a _dark suffix rather than _night.
     */
    ORDER_TEXT_DESC_DRAWABLE(R.drawable.read_chapters_desc, R.drawable.read_chapters_desc_dark),
    ORDER_TEXT_ASC_DRAWABLE(R.drawable.read_chapters_asc, R.drawable.read_chapters_asc_dark);

    /**
     * Both ids are fixed when the constant is created. They may name a colour or a drawable, so
     * the caller must resolve the id with the resource call that matches its kind.
     */
    private final int dayRes;
    private final int nightRes;

    PageDayAndNightModule(int dayRes, int nightRes) {
        this.dayRes = dayRes;
        this.nightRes = nightRes;
    }

    /**
     * @return the colour or drawable resource for the mode
     */
    public int getResoures(boolean nightMode) {
        // Returns a resource id, not a colour value, so a colour constant still has to be resolved
        // by the caller, for example with ContextCompat.getColor. A nightMode of true gives
        // nightRes and false gives dayRes.
        return nightMode ? nightRes : dayRes;
    }
}
