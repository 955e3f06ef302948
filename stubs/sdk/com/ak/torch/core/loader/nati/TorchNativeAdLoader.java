// Stand-in for the ad aggregator SDK's native ad loader: every load reports "no ad" on the main looper
// and logs it (tag TorchAd) with the ad space asked for.
package com.ak.torch.core.loader.nati;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ak.torch.base.listener.TorchAdLoaderListener;

public class TorchNativeAdLoader {
    /** Error code passed to onAdLoadFailed. */
    public static final int NO_AD = 10001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TorchAdLoaderListener listener;
    private final String adSpaceId;

    public TorchNativeAdLoader(TorchAdLoaderListener listener, String adSpaceId) {
        this.listener = listener;
        this.adSpaceId = adSpaceId;
    }

    public void loadAds() {
        loadAds(1);
    }

    public void loadAds(int count) {
        Log.i("TorchAd", "no ad: " + adSpaceId);
        if (listener != null) {
            MAIN.post(() -> listener.onAdLoadFailed(NO_AD, "no ad"));
        }
    }
}
