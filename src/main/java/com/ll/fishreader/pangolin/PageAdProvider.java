package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 阅读页广告模板的公共部分：保存配置下发的广告位、高度、比例和位置
 */
public abstract class PageAdProvider implements AdTemplate<View> {
    protected List<String> keywords;
    protected int adHeight;
    protected double ratio;
    protected int position;

    @Override
    public void recycle() {
    }

    @Override
    public void setRatio(double scale) {
        this.ratio = scale;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public View createAdView(Context currentActivity) {
        // GAP: page ad views from the ad loaders
        return null;
    }

    @Override
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }
}
