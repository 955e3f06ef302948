/*
 * Fetches the ad rule configuration from the remote endpoint and unwraps the response into its
 * list of strategy configs, as a one-shot Single that AdvertisementManager subscribes to.
 */
package com.ll.fishreader.pangolin.advert;

import io.reactivex.Single;

import com.ll.fishreader.network.api.ApiClient;

import java.util.List;

class AdConfigRepository {

    private AdConfigService api = ApiClient.getInstance().createService(AdConfigService.class);

    public AdConfigRepository() {

    }

    public Single<List<AdStrategyConfig>> loadStrategies() {
        return api.fetchAdsRuleConfig()
                .map(AdConfigRepository::extractStrategies);
    }

    private static List extractStrategies(AdConfigResponse response) throws Exception {
        return response.getData();
    }
}
