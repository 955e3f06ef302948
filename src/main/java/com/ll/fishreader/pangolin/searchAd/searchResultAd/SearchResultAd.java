package com.ll.fishreader.pangolin.searchAd.searchResultAd;

/**
 * 一条搜索结果广告
 */
public class SearchResultAd {
}
