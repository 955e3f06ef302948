/*
 * Gson target for the ad-rule config answer. data is filled from the JSON field of the same name
 * and stays null when that field is absent.
 */
package com.ll.fishreader.pangolin.advert;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /Index/getAdsRuleConfig.
 */
class AdConfigResponse {
    @SerializedName("data")
    private List<AdStrategyConfig> data;

    public List<AdStrategyConfig> getData() {
        return data;
    }
}
