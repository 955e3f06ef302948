/*
 * Holds the ad layout spacing of a group. With nothing set, adInterval is AdConfig.AD_INTERVAL and
 * adRatio is -1, so ads fall at the fixed interval.
 */
package com.ll.fishreader.pangolin.config;

import com.ll.fishreader.pangolin.AdConfig;

/**
 * 广告分组：排版间隔与比例
 */
public class AdConfigGroup {
    private int adInterval = AdConfig.AD_INTERVAL;
    /**
     * Negative: place ads at the fixed interval.
     */
    private double adRatio = -1;

    public int getAdInterval() {
        return adInterval;
    }

    public double getAdRatio() {
        return adRatio;
    }
}
