package com.ll.fishreader.pangolin.init;

import com.ll.fishreader.pangolin.PageAdProvider;

/**
 * 阅读页横幅广告模板
 */
public class BannerAdProvider extends PageAdProvider {
}
