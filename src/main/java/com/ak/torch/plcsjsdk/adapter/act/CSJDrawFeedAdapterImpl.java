/*
 * Adapter for a Draw feed ad. setClickViews stores the developer listener and flattens the given
 * views into clickViews; onAdShowed later registers those views with the feed ad, which then calls
 * back here. Both click callbacks forward to the stored listener, so setClickViews has to run
 * before the ad is shown for clicks to be registered and reported.
 */
package com.ak.torch.plcsjsdk.adapter.act;

import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdRequestInfo;
import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.core.adapter.BaseAdAdapter;
import com.ak.torch.plcsjsdk.util.CSJAdReflectUtil;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class CSJDrawFeedAdapterImpl extends BaseAdAdapter implements TTNativeAd.AdInteractionListener {
    private final int displayType;
    private List<View> clickViews = new ArrayList<>();
    private OnNativeAdListener nativeAdListener;
    private TTFeedAd feedAd;

    public CSJDrawFeedAdapterImpl(AdRequestInfo config, int adType, TTFeedAd feedAd, int type) {
        super(config, adType);
        this.feedAd = feedAd;
        this.displayType = type;
        // Only a TTDrawFeedAd gets video interruption turned off; a plain TTFeedAd is left as it
        // is.
        if (null != this.feedAd && this.feedAd instanceof TTDrawFeedAd) {
            ((TTDrawFeedAd) this.feedAd).setCanInterruptVideoPlay(false);
        }
    }

    /**
     * 绑定事件
     */
    public void bindData(ViewGroup vg) {
        if (null != this.clickViews && this.clickViews.size() > 0) {
            // The same list serves as both the click views and the creative views; an empty list
            // registers nothing and is only logged.
            this.feedAd.registerViewForInteraction(vg, this.clickViews, this.clickViews, this);
        } else {
            Logger.debug("注册穿山甲交互View 不能为空");
        }
    }

    @Override
    public void onAdShowed(View view, boolean isDisplayClick, int time) {
        super.onAdShowed(view, isDisplayClick, time);
        if (view instanceof ViewGroup) {
            bindData((ViewGroup) view);
        } else {
            Logger.error("穿山甲 传入广告视图必须是ViewGroup");
        }
    }

    @Override
    public int getDisplayType() {
        return this.displayType;
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdClick(view);
            Logger.debug("Draw广告点击  穿山甲 回调开发者");
        } else {
            Logger.debug("Draw广告点击  穿山甲 未回调开发者");
        }

    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdClick(view);
            Logger.debug("Draw广告点击  穿山甲 回调开发者");
        } else {
            Logger.debug("Draw广告点击  穿山甲 未回调开发者");
        }

    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        Logger.debug("Draw广告展示  穿山甲");
    }

    /**
     * The listener is kept even when viewList is null, and in that case the earlier clickViews
     * stay in place.
     */
    public void setClickViews(List<View> viewList, OnNativeAdListener onNativeAdListener) {
        this.nativeAdListener = onNativeAdListener;
        if (null == viewList) {
            Logger.debug("请注册点击View列表");
            return;
        }

        // Clearing first makes each call replace the previous views instead of appending to them.
        this.clickViews.clear();
        for (View view : viewList) {
            // A ViewGroup is replaced by its descendants. For example, a layout holding a TextView
            // and a row with an ImageView adds the TextView, the row and the ImageView, but not
            // the layout itself; an empty group adds nothing.
            if (view instanceof ViewGroup) {
                List<View> children = CSJAdReflectUtil.collectChildViews(view);
                this.clickViews.addAll(children);
            } else {
                this.clickViews.add(view);
            }
        }
    }
}
