package com.ll.fishreader.utils;

/**
 * Another name of {@link UrlConstants#getInviteUrl()}.
 */
public class UrlUtils {
    public static String getLaxinUrl() { return UrlConstants.getInviteUrl(); }
}
