/*
 * Holds the title and description of one search result ad, which SearchAdView shows.
 */
package com.ll.fishreader.pangolin.searchAd.searchResultAd;

/**
 * 一条搜索结果广告, as the search result ad service gives it
 */
public class SearchResultAd {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
