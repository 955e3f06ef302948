// Stand-in for the ad aggregator SDK's native ad: never created by the stand-in SDK (it loads no ad).
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public abstract class TorchNativeAd {
    public abstract JSONObject getContent();

    public abstract String getAdSpaceId();

    public abstract String getKey();

    public abstract int getAdPlId();

    public abstract boolean hasVideo();

    public abstract View getNativeAdVideoView();

    public abstract void onAdClick(Activity activity, View view, Point down, Point up);

    public abstract void onAdShowed(View view, boolean visible);

    public abstract void onAdClosed();

    public abstract void resetView(ViewGroup container);

    public abstract void resetView(ViewGroup container, View adView);
}
