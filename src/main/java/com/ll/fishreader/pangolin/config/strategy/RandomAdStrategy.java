/*
 * Adds nothing to ReplaceAdStrategy; its constructor passes adType, placement and the non-null
 * config straight through.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.config.AdConfigItem;

/**
 * 可替换的广告请求策略（Random）
 */
public class RandomAdStrategy extends ReplaceAdStrategy {
    public RandomAdStrategy(int adType, int placement, @NonNull AdConfigItem config) {
        super(adType, placement, config);
    }
}
