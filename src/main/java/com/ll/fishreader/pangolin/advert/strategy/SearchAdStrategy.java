/*
 * A FallbackAdStrategy for adId TYPE_SEARCH, built by AdvertisementManager with provider kind 1
 * and source type 3; it adds no behaviour.
 */
package com.ll.fishreader.pangolin.advert.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.advert.AdStrategyConfig;

public class SearchAdStrategy extends FallbackAdStrategy {

    public SearchAdStrategy(int providerKind, int sourceType, @NonNull AdStrategyConfig config) {
        super(providerKind, sourceType, config);
    }

}
