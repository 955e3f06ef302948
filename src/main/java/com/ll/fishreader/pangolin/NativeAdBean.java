/*
 * Adapts a Torch native ad or a TTFeedAd into one bean holding the title, description, source,
 * button text, ad space id and a cover bitmap sized to the screen width minus 64dp. The bind
 * methods load the bitmap synchronously through Glide. handleClick and showIn forward to whichever
 * SDK object is bound, and recycle releases the bitmap and the SDK references.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.core.ad.TorchNativeAd;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ll.fishreader.App;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Description  : 广告的封装类.</p>
 */
public class NativeAdBean {
    private static final boolean DEBUG = false;
    private Bitmap image = null;
    private String title;
    private String description;
    private String source;
    private String buttonText;
    private String adSpaceId;
    /**
     * Stays 0 until a cover bitmap loads successfully.
     */
    private int imageHeight;

    private TorchNativeAd nativeAd;
    private TTFeedAd feedAd;

    /**
     * Picks the image height from the creative's reported size. With maxWidth 888: a 720x240 image
     * gives 888/3 = 296, any other 720-wide image gives (int)(888*166.5/296) = 499, and all other
     * sizes give 888*222/296 = 666. Glide's get() blocks until the bitmap is ready, so this must
     * run off the main thread. A load failure in the contentimg branch is thrown to the caller.
     */
    public NativeAdBean bindTorchAd(TorchNativeAd nativeAd) throws Exception {
        this.nativeAd = nativeAd;
        JSONObject content = this.nativeAd.getContent();
        String imageUrl = content.optString("contentimg");
        int height = content.optInt("h");
        int width = content.optInt("w");
        int maxWidth = DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(64.0F);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (width == 720 && height == 240) {
                // 720x240 的图片按 3:1 显示
                height = maxWidth / 3;
            } else if (width == 720) {
                // 在原素材的基础上用比例做了一个压缩
                height = (int) (maxWidth * 166.5 / 296);
            } else {
                // 其余按 222:296（高宽比）缩放
                height = maxWidth * 222 / 296;
            }

            image = Glide.with(App.getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .into(maxWidth, height)
                    .get();
            imageHeight = height;
        } else {
            try {
                // 没有直接返回 contentimg 时，取 imgs 中的第一张
                JSONObject imgs = content.optJSONArray("imgs").optJSONObject(0);
                String url = imgs.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    height = (int) (maxWidth * 166.5 / 296);
                    image = Glide.with(App.getContext())
                            .load(url)
                            .asBitmap()
                            .into(maxWidth, height)
                            .get();
                    imageHeight = height;
                }
            } catch (Exception ignored) {
            }
        }
        // Text fields default to empty strings when keys are absent, so the getters do not return
        // null for a Torch ad.
        title = content.optString("title", "");
        description = content.optString("desc", "");
        buttonText = content.optString("btntext", "");
        source = content.optString("ext_text", "");
        adSpaceId = this.nativeAd.getAdSpaceId();
        return this;
    }

    /**
     * Tries each image in list order and keeps the first one that loads at a height of
     * maxWidth*166.5/296 (499 for an 888px width). If the list is empty or every load fails, the
     * cover stays null. The ad space id comes from the caller rather than from the feed ad.
     */
    public NativeAdBean bindFeedAd(String adId, TTFeedAd feedAd) throws Exception {
        this.feedAd = feedAd;
        title = feedAd.getTitle();
        description = feedAd.getDescription();
        buttonText = feedAd.getButtonText();
        source = feedAd.getSource();

        int maxWidth = DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(64.0F);

        for (TTImage img : feedAd.getImageList()) {
            int height = (int) (maxWidth * 166.5 / 296);
            boolean didRequest = false;
            try {
                image = Glide.with(App.getContext())
                        .load(img.getImageUrl())
                        .asBitmap()
                        .into(maxWidth, height)
                        .get();
                imageHeight = height;
                didRequest = true;
            } catch (Exception e) {
                didRequest = false;
            }
            if (didRequest) {
                break;
            }
        }


        this.adSpaceId = adId;
        return this;
    }


    /**
     * Only Torch ads are forwarded here. Feed ads take their clicks through the views registered
     * in showIn.
     */
    public void handleClick(Activity activity, View view, Point downPoint, Point upPoint) {
        if (nativeAd != null) {
            LogUtil.debug("ReaderFeedNativeADBean onAdClick, TorchNativeAd,posId=" + getAdSpaceId());
            nativeAd.onAdClick(activity, view, downPoint, upPoint);
        }
    }

    /**
     * If both ads are bound, the Torch ad wins. It is given the group's first child, so the group
     * must already contain the ad view. For a feed ad, the whole group is registered as both the
     * click view and the creative view.
     */
    public void showIn(ViewGroup viewGroup) {
        if (nativeAd != null) {
            nativeAd.resetView(viewGroup, viewGroup.getChildAt(0));
            nativeAd.onAdShowed(viewGroup, true);
        } else if (feedAd != null) {
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(viewGroup);
            // 创意按钮或是可点击的视图列表
            List<View> creativeViewList = new ArrayList<>();
            creativeViewList.add(viewGroup);
            feedAd.registerViewForInteraction(viewGroup, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {

                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    //广告被点击了
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    //广告的创意被点击了
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    //广告被展示了
                }
            });

        }
    }

    /**
     * Tells the Torch ad it was closed before dropping it. Text fields and imageHeight are kept.
     */
    public void recycle() {
        image = null;
        if (nativeAd != null) {
            nativeAd.onAdClosed();
            nativeAd = null;
        }
        if (feedAd != null) {
            feedAd = null;
        }
    }

    public Bitmap getCover() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * True only after bindTorchAd, so a bean bound only to a feed ad returns false.
     */
    public boolean isTorchAd() {
        return nativeAd != null;
    }
}
