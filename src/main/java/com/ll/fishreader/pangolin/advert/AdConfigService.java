package com.ll.fishreader.pangolin.advert;

import a.a.ak;

import f.c.f_2;

interface AdConfigService {
    @f_2(a = "/Index/getAdsRuleConfig")
    ak<AdConfigResponse> fetchAdsRuleConfig();
}
