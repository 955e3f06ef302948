/*
 * Semi-native wrapper around a Draw feed ad. Its media is a CSJFeedMedia built from the feed ad
 * and the same adapter given to the superclass.
 */
package com.ak.torch.plcsjsdk.adapter.media;

import android.content.Context;

import com.ak.torch.base.AdMedia;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.plcsjsdk.adapter.act.CSJDrawFeedAdapterImpl;
import com.bytedance.sdk.openadsdk.TTFeedAd;

public final class CSJDrawSemiNativeAd extends TorchSemiNativeAd {
    private CSJDrawFeedAdapterImpl impl;
    private TTFeedAd feedAd;

    public CSJDrawSemiNativeAd(CSJDrawFeedAdapterImpl drawFeedAdapter, TTFeedAd feedAd) {
        super(drawFeedAdapter);
        this.impl = drawFeedAdapter;
        this.feedAd = feedAd;
    }

    @Override
    protected final AdMedia getMedia(Context context) {
        // Each call makes a new media object, but all of them share one adapter, so click views
        // registered through any of them reach the same listener.
        return new CSJFeedMedia(this.feedAd, this.impl);
    }

    @Override
    public final void destroy() {
        super.destroy();
        feedAd = null;
    }
}
