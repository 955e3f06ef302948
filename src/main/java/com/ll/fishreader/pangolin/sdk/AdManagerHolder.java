/*
 * Sets up the ad SDK once per process and hands out its manager. getAdManager runs init with the
 * app context while the static flag is unset. init does the one-time SDK setup, then asks the
 * reward-ad singleton to preload, which it does on every init call.
 */
package com.ll.fishreader.pangolin.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ll.fishreader.App;
import com.ll.fishreader.R;

public class AdManagerHolder {

    private static boolean initialized;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            init(App.getContext());
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // Must run before preloadAds: the reward manager's constructor calls getAdManager, and the
        // flag set here keeps that call from re-entering init.
        initOnce(context.getApplicationContext());
        TTRewardAdManager.getInstance().preloadAds();
    }

    private static void initOnce(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder().appId("YOUR_CSJ_APP_ID").useTextureView(true)
                .appName(context.getString(R.string.app_name)).titleBarTheme(0).paid(true).gender(0)
                .allowShowNotify(false).allowShowPageWhenScreenLock(false).debug(false).directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }
}
