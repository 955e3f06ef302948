/*
 * AdMedia for a Draw feed ad. It exposes the ad's view and passes click-view registration on to
 * the adapter, which binds those views when the ad is shown.
 */
package com.ak.torch.plcsjsdk.adapter.media;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.AdMedia;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.listener.TorchVideoLifecycleListener;
import com.ak.torch.plcsjsdk.adapter.act.CSJDrawFeedAdapterImpl;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

/**
 * 视频媒体信息
 */
public final class CSJFeedMedia implements AdMedia {
    private View adView;
    private final CSJDrawFeedAdapterImpl impl;

    public CSJFeedMedia(TTFeedAd feedAd, CSJDrawFeedAdapterImpl drawFeedAdapter) {
        // The view is read once here; getAdView returns this stored value and does not ask the
        // feed ad again.
        this.adView = feedAd.getAdView();
        this.impl = drawFeedAdapter;
    }

    @Override
    public final View getAdView() {
        return this.adView;
    }

    @Override
    public final void registerClickViews(List<View> list, View reflectBottomView, OnNativeAdListener onNativeAdListener) {
        if (reflectBottomView != null) {
            // The bottom view is appended to the caller's own list, which the adapter then
            // flattens along with the rest.
            list.add(reflectBottomView);
        }
        this.impl.setClickViews(list, onNativeAdListener);
    }

    @Override
    public final ViewGroup getAdContainer() {
        return null;
    }

    @Override
    public final TorchVideoLifecycleListener getVideoListener() {
        return null;
    }

    @Override
    public final void onAdPrepared() {
    }

    /**
     * 清除广告内容
     */
    @Override
    public final void clearAdView() {
        // After this runs, getAdView returns null.
        if (null != this.adView) {
            this.adView = null;
        }
    }
}
