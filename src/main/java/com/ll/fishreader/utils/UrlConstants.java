/*
 * Builds the app's web page addresses by appending fixed paths to ApiClient.getBaseUrl(). The base
 * is read on each call, so a change to it applies to every later call.
 */
package com.ll.fishreader.utils;

import com.ll.fishreader.network.api.ApiClient;

/**
 * The app's web pages, all on the server of {@link ApiClient#getBaseUrl()}.
 */
public class UrlConstants {
    /** VIP share page; already holds a query, callers append "&amp;book_id=...". */
    public static String getShareUrl() { return ApiClient.getBaseUrl() + "h5/share?from=app"; }

    /** Book share page; callers append the book id. */
    public static String getBookShareUrl() { return ApiClient.getBaseUrl() + "h5/book?book_id="; }

    /**
     * The remaining pages are bare paths with no query.
     */
    public static String getChapterEndUrl() { return ApiClient.getBaseUrl() + "h5/chapter_end"; }

    public static String getReportErrorUrl() { return ApiClient.getBaseUrl() + "h5/report_error"; }

    public static String getInviteUrl() { return ApiClient.getBaseUrl() + "h5/invite"; }

    public static String getGiftUrl() { return ApiClient.getBaseUrl() + "h5/gift"; }
}
