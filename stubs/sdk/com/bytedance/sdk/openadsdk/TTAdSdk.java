// Stand-in for the ad SDK's entry point: initialises nothing and loads no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Entry point of the ad SDK stand-in. Every load answers "no ad" on the main looper and logs it
 * (tag TTAdSdk) with the slot asked for.
 */
public final class TTAdSdk {
    /** Error code passed to every load callback. */
    public static final int NO_AD = 20001;
    /** Message passed to every load callback. */
    public static final String NO_AD_MESSAGE = "no ad";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
                    Log.i("TTAdSdk", "no ad: feed " + slot.getCodeId());
                    // Always fails without a request; the SDK fetches ads and reports them through
                    // onFeedAdLoad.
                    MAIN.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
                }

                @Override
                public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                    Log.i("TTAdSdk", "no ad: reward video " + slot.getCodeId());
                    MAIN.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
                }
            };
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
        }
    };

    private TTAdSdk() {
    }

    /**
     * Ignores both arguments and sets nothing up, unlike the SDK's init.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
