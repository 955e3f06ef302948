/*
 * Calls the ad-rule config endpoint through the shared ApiClient and turns the answer into a pair
 * of config items and groups.
 */
package com.ll.fishreader.pangolin.config;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.network.api.ApiClient;

import io.reactivex.Observable;
import retrofit2.http.GET;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务端拉取广告配置
 */
public class AdConfigFetcher {

    interface AdConfigApi {
        /**
         * The leading slash makes Retrofit resolve the path against the host root, so any path in
         * the base URL is dropped.
         */
        @GET("/Index/getAdsRuleConfig")
        Observable<AdConfigResponse> fetchAdsRuleConfig();
    }

    static class AdConfigResponse {
        @SerializedName("data")
        List<AdConfigItem> data;
    }

    /**
     * @return the config items (empty when the answer has none) and no groups: the answer carries
     * none, so the default page interval stays
     */
    public Observable<Pair<List<AdConfigItem>, List<AdConfigGroup>>> fetch() {
        // A null data list becomes an empty one, so subscribers never see null items. The request
        // runs when the Observable is subscribed, and network or parse errors arrive through
        // onError.
        return ApiClient.getInstance().createService(AdConfigApi.class).fetchAdsRuleConfig()
                .map(response -> new Pair<>(
                        response.data != null ? response.data : new ArrayList<AdConfigItem>(),
                        new ArrayList<AdConfigGroup>()));
    }
}
