package com.ll.fishreader.utils;

/**
 * Another name of {@link UrlConstants#getGiftUrl()}.
 */
public class AgreementUrls {
    public static String getGiftUrl() { return UrlConstants.getGiftUrl(); }
}
