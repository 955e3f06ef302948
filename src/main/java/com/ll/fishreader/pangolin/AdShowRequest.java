/*
 * Mutable result of ad arrangement. AdManager reads showType to route it: -1 means arrangement
 * failed, 0 means the legacy native bean keyed by loaderName, and 1 means a page template, with
 * preloaded passed through.
 */
package com.ll.fishreader.pangolin;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.config.strategy.AdStrategy;

/**
 * 广告展示请求
 */
public class AdShowRequest {
    /**
     * 加载器
     */
    private String loaderName;

    /**
     * 显示类型
     */
    private int showType;

    /**
     * 广告源（渠道）
     */
    private int adSource = -1;

    /**
     * 广告展示位置类型
     */
    private String adShowPosType = "2";

    /**
     * Optional extra parameters; stays null unless set.
     */
    private Bundle extra;

    @Nullable
    private AdStrategy adRequestStrategy;

    /**
     * 是否为替换广告
     */
    private boolean replacement = false;

    /**
     * 广告是否为预加载的
     */
    private boolean preloaded = false;

    /**
     * Leaves adSource at -1 and the position type at "2" until setters change them.
     */
    public AdShowRequest(int showType) {
        this.showType = showType;
    }

    public AdShowRequest(int showType, int adSource, String adShowPosType) {
        this.showType = showType;
        this.adSource = adSource;
        this.adShowPosType = adShowPosType;
    }


    public String getLoaderName() {
        return loaderName;
    }

    public void setLoaderName(String loaderName) {
        this.loaderName = loaderName;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public String getAdShowPosType() {
        return adShowPosType;
    }

    public void setAdShowPosType(String adShowPosType) {
        this.adShowPosType = adShowPosType;
    }

    @Nullable
    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    @Nullable
    public AdStrategy getAdRequestStrategy() {
        return adRequestStrategy;
    }

    public void setAdRequestStrategy(@Nullable AdStrategy adRequestStrategy) {
        this.adRequestStrategy = adRequestStrategy;
    }

    public boolean isReplacement() {
        return replacement;
    }

    public void setReplacement(boolean replacement) {
        this.replacement = replacement;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    /**
     * The preloaded flag is not included in this text.
     */
    @Override
    public String toString() {
        return "ADShowRequest{" +
                "showType=" + showType +
                ", loaderName='" + loaderName + '\'' +
                ", adSource=" + adSource +
                ", adShowPosType='" + adShowPosType + '\'' +
                ", extra=" + extra +
                ", adRequestStrategy=" + adRequestStrategy +
                ", replacement=" + replacement +
                '}';
    }
}
