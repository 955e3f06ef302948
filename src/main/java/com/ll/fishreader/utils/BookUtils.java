/*
 * Prepares chapter titles and paragraph lines for the page engine, converting them to traditional
 * Chinese through opencc4j when the reader setting asks for it, and formats epoch times.
 */
package com.ll.fishreader.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.widget.page.Book;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Book text helpers for the page engine.
 */
public class BookUtils {
    /** The chapter's title as shown on a page. */
    public static String getTitle(Book chapter) {
        return formatLine(chapter.getTitle());
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * threads; the device's default locale and time zone apply.
     */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A paragraph line as laid out on a page: in traditional characters when the reader asks for them. */
    public static String formatLine(String line) {
        // A null line passes through as null without consulting the settings.
        return line != null && ReaderSettings.getInstance().isTraditional() ? ZhConverterUtil.toTraditional(line) : line;
    }
}
