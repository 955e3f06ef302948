// Stand-in for the ad aggregator SDK's entry point: initialises nothing and loads no ad.
package com.ak.torch.shell;

import android.content.Context;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * initSdk does nothing; loaders keep only the listener and ad space id.
 */
public final class TorchAd {
    private TorchAd() {
    }

    public static void initSdk(Context context, String appId, boolean debug, boolean testMode) {
    }

    public static TorchNativeAdLoader getNativeAdLoader(Context context,
                                                        TorchAdLoaderListener listener,
                                                        TorchAdSpace adSpace) {
        return new TorchNativeAdLoader(listener, adSpace.getAdSpaceId());
    }
}
