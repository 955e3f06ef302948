// Stand-in for the ad aggregator SDK's native ad loader: every load reports "no ad" on the main looper.
package com.ak.torch.core.loader.nati;

import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdLoaderListener;

public class TorchNativeAdLoader {
    /** Error code passed to onAdLoadFailed. */
    public static final int NO_AD = 10001;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TorchAdLoaderListener listener;

    public TorchNativeAdLoader(TorchAdLoaderListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loadAds(1);
    }

    public void loadAds(int count) {
        if (listener != null) {
            MAIN.post(() -> listener.onAdLoadFailed(NO_AD, "no ad"));
        }
    }
}
