/*
 * Hands PageAdProvider a new NativeAdFeedLoader for each instance; all other behaviour is
 * inherited unchanged.
 */
package com.ll.fishreader.pangolin.juhe;

import com.ll.fishreader.pangolin.PageAdProvider;
import com.ll.fishreader.pangolin.ad.NativeAdFeedLoader;

/**
 * 阅读页聚合SDK信息流广告模板
 */
public class JuheAdProvider extends PageAdProvider {
    public JuheAdProvider() {
        super(new NativeAdFeedLoader());
    }
}
