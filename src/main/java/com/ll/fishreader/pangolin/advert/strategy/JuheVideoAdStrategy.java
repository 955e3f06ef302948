/*
 * A FallbackAdStrategy for adId TYPE_JUHE_VIDEO, built by AdvertisementManager with provider kind
 * 1 and source type 4; it adds no behaviour.
 */
package com.ll.fishreader.pangolin.advert.strategy;

import android.support.annotation.NonNull;

import com.ll.fishreader.pangolin.advert.AdStrategyConfig;

public class JuheVideoAdStrategy extends FallbackAdStrategy {

    public JuheVideoAdStrategy(int providerKind, int sourceType, @NonNull AdStrategyConfig config) {
        super(providerKind, sourceType, config);
    }

}
