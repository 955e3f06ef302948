/*
 * Hands PageAdProvider a new TTFeedAdLoader for each instance; all other behaviour is inherited
 * unchanged.
 */
package com.ll.fishreader.pangolin.init;

import com.ll.fishreader.pangolin.PageAdProvider;
import com.ll.fishreader.pangolin.sdk.TTFeedAdLoader;

/**
 * 阅读页穿山甲信息流广告模板
 */
public class NativeAdProvider extends PageAdProvider {
    public NativeAdProvider() {
        super(new TTFeedAdLoader());
    }
}
