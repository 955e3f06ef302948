package com.ll.fishreader.utils;

/**
 * Another name of {@link UrlConstants#getShareUrl()}.
 */
public class ApiConfig {
    public static String getShareVipUrl() { return UrlConstants.getShareUrl(); }
}
