package com.ll.fishreader.pangolin.advert;

import a.a.ak;

import com.ll.fishreader.network.api.ApiClient;

import java.util.List;

class AdConfigRepository {

    private AdConfigService api = ApiClient.getInstance().createService(AdConfigService.class);

    public AdConfigRepository() {

    }

    public ak<List<AdStrategyConfig>> loadStrategies() {
        return api.fetchAdsRuleConfig()
                .i(AdConfigRepository::extractStrategies);
    }

    private static List extractStrategies(AdConfigResponse response) throws Exception {
        return response.getData();
    }
}
