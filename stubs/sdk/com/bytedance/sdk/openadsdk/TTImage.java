// Stand-in for the ad SDK's ad image: an image url only.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private String imageUrl;

    /**
     * Always null here, unlike the SDK.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
