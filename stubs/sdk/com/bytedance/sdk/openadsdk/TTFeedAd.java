// Stand-in for the ad SDK's feed ad: never created by the stand-in SDK (it loads no ad).
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTFeedAd extends TTNativeAd {
    String getTitle();

    String getDescription();

    String getButtonText();

    String getSource();

    List<TTImage> getImageList();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                    List<View> creativeViews, AdInteractionListener listener);
}
