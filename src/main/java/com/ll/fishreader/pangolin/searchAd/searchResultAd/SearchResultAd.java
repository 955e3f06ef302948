package com.ll.fishreader.pangolin.searchAd.searchResultAd;

/**
 * 一条搜索结果广告
 */
public class SearchResultAd {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
