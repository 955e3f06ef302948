package com.ll.fishreader.pangolin.searchAd;

import com.ll.fishreader.pangolin.PageAdProvider;

/**
 * 阅读页搜索结果广告模板
 */
public class SearchAdProvider extends PageAdProvider {
}
