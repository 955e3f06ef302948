/*
 * Passes a null loader to PageAdProvider and overrides nothing, so PageAdProvider alone decides
 * its behaviour.
 */
package com.ll.fishreader.pangolin.init;

import com.ll.fishreader.pangolin.PageAdProvider;

/**
 * 阅读页横幅广告模板; no banner loader exists, so it has no ad
 */
public class BannerAdProvider extends PageAdProvider {
    public BannerAdProvider() {
        super(null);
    }
}
