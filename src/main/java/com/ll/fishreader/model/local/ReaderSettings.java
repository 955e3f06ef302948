/*
 * Reads and writes each reader setting straight from PreferenceUtils on every call, with no values
 * held here, so a change is seen at once by every caller. Booleans and ints are stored as they
 * are. The enums PageStyle, PageMode and LockMode are stored by name() and read back through
 * valueOf, which falls back to a default. isAdFree is not stored: it asks AdManager each time. The
 * single instance is made with double-checked locking; it holds no state, so any thread can use
 * it.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageStyle;

/**
 * The reader's settings, kept in the app preferences. Its other names are ReadSettingManager and
 * model.local.ReadConfig.
 */
public class ReaderSettings {
    /**
     * Each key is used by exactly one getter/setter pair; renaming a key loses the saved value for
     * users.
     */
    private static final String KEY_NIGHT_MODE = "reader_night_mode";
    private static final String KEY_FULL_SCREEN = "reader_full_screen";
    private static final String KEY_BRIGHTNESS = "reader_brightness";
    private static final String KEY_BRIGHTNESS_AUTO = "reader_brightness_auto";
    private static final String KEY_CHAPTER_DESC = "reader_chapter_desc";
    private static final String KEY_PAGE_STYLE = "reader_page_style";
    private static final String KEY_PAGE_MODE = "reader_page_mode";
    private static final String KEY_LOCK_MODE = "reader_lock_mode";
    private static final String KEY_VOLUME_TURN_PAGE = "reader_volume_turn_page";
    private static final String KEY_EYE_CARE = "reader_eye_care";
    private static final String KEY_TEXT_SIZE = "reader_text_size";
    private static final String KEY_TRADITIONAL = "reader_traditional";

    /** Text size in sp when nothing is stored. */
    public static final int DEFAULT_TEXT_SIZE = 18;

    private static volatile ReaderSettings sInstance;

    private ReaderSettings() {
    }

    public static ReaderSettings getInstance() {
        if (sInstance == null) {
            synchronized (ReaderSettings.class) {
                if (sInstance == null) {
                    sInstance = new ReaderSettings();
                }
            }
        }
        return sInstance;
    }

    private PreferenceUtils prefs() {
        return PreferenceUtils.getInstance();
    }

    public boolean isNightMode() {
        return prefs().getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        prefs().putBoolean(KEY_NIGHT_MODE, nightMode);
    }

    public boolean isFullScreen() {
        return prefs().getBoolean(KEY_FULL_SCREEN, false);
    }

    public void setFullScreen(boolean fullScreen) {
        prefs().putBoolean(KEY_FULL_SCREEN, fullScreen);
    }

    /** Window brightness 0-255. */
    public int getBrightness() {
        // 128 is the default, the middle of the range.
        return prefs().getInt(KEY_BRIGHTNESS, 128);
    }

    public void setBrightness(int brightness) {
        // Stored as given; the 0-255 range is for the caller to keep.
        prefs().putInt(KEY_BRIGHTNESS, brightness);
    }

    public boolean isBrightnessAuto() {
        // With nothing stored, automatic brightness is on.
        return prefs().getBoolean(KEY_BRIGHTNESS_AUTO, true);
    }

    public void setBrightnessAuto(boolean auto) {
        prefs().putBoolean(KEY_BRIGHTNESS_AUTO, auto);
    }

    public boolean isChapterDesc() {
        return prefs().getBoolean(KEY_CHAPTER_DESC, false);
    }

    public void setChapterDesc(boolean desc) {
        prefs().putBoolean(KEY_CHAPTER_DESC, desc);
    }

    public PageStyle getPageStyle() {
        // An unknown or missing name gives BG_0.
        return valueOf(PageStyle.class, prefs().getString(KEY_PAGE_STYLE), PageStyle.BG_0);
    }

    public void setPageStyle(PageStyle style) {
        // Saved by name(), so a renamed constant is no longer found and falls back to the default.
        prefs().putString(KEY_PAGE_STYLE, style.name());
    }

    public PageMode getPageMode() {
        return valueOf(PageMode.class, prefs().getString(KEY_PAGE_MODE), PageMode.COVER);
    }

    public void setPageMode(PageMode mode) {
        prefs().putString(KEY_PAGE_MODE, mode.name());
    }

    public LockMode getLockMode() {
        // Stored "MINUTE_10" gives LockMode.MINUTE_10, while an unknown name gives SYSTEM.
        return valueOf(LockMode.class, prefs().getString(KEY_LOCK_MODE), LockMode.SYSTEM);
    }

    public void setLockMode(LockMode mode) {
        prefs().putString(KEY_LOCK_MODE, mode.name());
    }

    public boolean isVolumeTurnPage() {
        return prefs().getBoolean(KEY_VOLUME_TURN_PAGE, false);
    }

    public void setVolumeTurnPage(boolean volumeTurnPage) {
        prefs().putBoolean(KEY_VOLUME_TURN_PAGE, volumeTurnPage);
    }

    public boolean isEyeCareMode() {
        return prefs().getBoolean(KEY_EYE_CARE, false);
    }

    public void setEyeCareMode(boolean eyeCare) {
        prefs().putBoolean(KEY_EYE_CARE, eyeCare);
    }

    /** Text size in sp. */
    public int getTextSize() {
        return prefs().getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(int textSize) {
        prefs().putInt(KEY_TEXT_SIZE, textSize);
    }

    /** Traditional instead of simplified characters. */
    public boolean isTraditional() {
        return prefs().getBoolean(KEY_TRADITIONAL, false);
    }

    public void setTraditional(boolean traditional) {
        prefs().putBoolean(KEY_TRADITIONAL, traditional);
    }

    /** True while ad-free time (from the ad layer) keeps page ads off. */
    public boolean isAdFree() {
        return AdManager.getInstance().isAdsDisabled();
    }

    /**
     * Unlike Enum.valueOf, a null name or an unknown name never throws: the loop compares each
     * constant's name and, with no match, returns def.
     */
    private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E def) {
        if (name != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
        }
        return def;
    }
}
