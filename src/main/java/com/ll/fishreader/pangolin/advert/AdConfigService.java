/*
 * Retrofit endpoint that returns the whole ad rule configuration response as a single-emission
 * Single.
 */
package com.ll.fishreader.pangolin.advert;

import io.reactivex.Single;

import retrofit2.http.GET;

interface AdConfigService {
    @GET("/Index/getAdsRuleConfig")
    Single<AdConfigResponse> fetchAdsRuleConfig();
}
