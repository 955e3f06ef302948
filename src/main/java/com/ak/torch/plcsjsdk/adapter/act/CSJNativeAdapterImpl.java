/*
 * Bridges a TTFeedAd native ad to the host SDK. It registers itself for the ad's download events
 * and relays each one to an ApkListener obtained from Core, keyed by the request's ad key. On each
 * show it records the container and registers either the custom view set by resetView or the whole
 * container for interaction. Clicks reported by the ad go to the developer listener found on that
 * container.
 */
package com.ak.torch.plcsjsdk.adapter.act;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.log.Logger;
import com.ak.torch.base.bean.AdRequestInfo;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.adapter.BaseAdAdapter;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 帮开发者监听穿山甲的下载状态
 */
public class CSJNativeAdapterImpl extends BaseAdAdapter implements TTAppDownloadListener, TTNativeAd.AdInteractionListener {
    private ApkListener apkListener;
    private View adContainer;
    private View customView;
    private TTFeedAd feedAd;
    /**
     * Filled once in the constructor with the request's ad key and never changed afterwards, so
     * every download event is reported for that one key.
     */
    private Set<String> downloadKeys;

    public CSJNativeAdapterImpl(AdRequestInfo config, int adType, TTFeedAd ad) {
        super(config, adType);
        this.feedAd = ad;
        downloadKeys = new HashSet<>();
        this.downloadKeys.add(config.getAdKey());
        this.feedAd.setDownloadListener(this);
        initApkListener();
    }

    /**
     * Core.init runs before Core.invoke. If invoke yields null, the field stays null and each
     * download callback retries this lookup.
     */
    private void initApkListener() {
        if (apkListener == null) {
            Logger.debug("apklistener null, init.");
            Core.init();
            apkListener = (ApkListener) Core.invoke(new Object[]{Integer.valueOf(101)});
        }
    }

    @Override
    public void onAdClick(Activity activity, View view, int viewType, ActionCallBack actionCallBack, Point downPoint, Point upPoint) {
        super.onAdClick(activity, view, viewType, actionCallBack, downPoint, upPoint);
    }

    /**
     * 点击事件转发给广告容器上开发者设置的监听
     */
    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        // Clicks that arrive before onAdShowed find no container and are only logged; a container
        // without a developer listener is skipped silently.
        if (this.adContainer != null) {
            View.OnClickListener listener = getDevListener((ViewGroup) this.adContainer);
            if (listener != null) {
                listener.onClick(view);
                Logger.debug("   原生广告点击  穿山甲 回调开发者");
            }
        } else {
            Logger.debug("  原生广告点击  穿山甲 未回调开发者");
        }
    }

    /**
     * 点击事件转发给广告容器上开发者设置的监听
     */
    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        // Handled exactly like onAdClicked.
        if (this.adContainer != null) {
            View.OnClickListener listener = getDevListener((ViewGroup) this.adContainer);
            if (listener != null) {
                listener.onClick(view);
                Logger.debug("  原生广告点击  穿山甲 回调开发者");
            }
        } else {
            Logger.debug("  原生广告点击  穿山甲 未回调开发者");
        }
    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        Logger.debug("原生广告展示  穿山甲");
    }

    @Override
    public void onAdShowed(View view, boolean displayClick, int time) {
        super.onAdShowed(view, displayClick, time);
        this.feedAd.setDownloadListener(this);
        // A view that is not a ViewGroup is only logged and leaves adContainer and the
        // registration unchanged.
        if (view != null && view instanceof ViewGroup) {
            this.adContainer = view;
            ViewGroup vg = (ViewGroup) view;
            TTFeedAd ad = this.feedAd;
            List<View> clickViews = new ArrayList<>();
            // A custom view from resetView takes the place of the whole container as the one
            // clickable view.
            if (this.customView != null) {
                clickViews.add(this.customView);
            } else {
                clickViews.add(vg);
            }

            if (clickViews.size() > 0) {
                ad.registerViewForInteraction(vg, clickViews, clickViews, this);
            } else {
                Logger.debug("注册穿山甲交互View 不能为空");
            }
        } else {
            Logger.error("穿山甲 传入广告视图必须是ViewGroup");
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        initApkListener();
        if (apkListener != null) {
            // A non-positive total reports 0 instead of dividing by it.
            if (totalBytes <= 0L) {
                apkListener.onApkDownloadProgress(this.downloadKeys, 0);
            } else {
                // Multiplying first, in long arithmetic, keeps precision: 30 of 120 bytes gives
                // 3000 / 120 = 25.
                int progress = (int) (currBytes * 100L / totalBytes);
                apkListener.onApkDownloadProgress(this.downloadKeys, progress);
            }
        }
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        initApkListener();
        if (apkListener != null) {
            apkListener.onApkDownloadFailed(this.downloadKeys);
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        initApkListener();
        if (apkListener != null) {
            apkListener.onApkDownloadCompleted(this.downloadKeys);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        initApkListener();
        if (apkListener != null) {
            apkListener.onApkDownloadPaused(this.downloadKeys);
        }
    }

    /**
     * The SDK's idle state is reported as a download start.
     */
    @Override
    public void onIdle() {
        initApkListener();
        if (apkListener != null) {
            apkListener.onApkDownloadStart(this.downloadKeys);
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        initApkListener();
        if (apkListener != null) {
            // Only appName is passed on with the keys.
            apkListener.onApkInstallCompleted(this.downloadKeys, appName);
        }
    }

    @Override
    public void resetView(ViewGroup vg) {
        super.resetView(vg);
    }

    @Override
    public void resetView(ViewGroup vg, View customView) {
        super.resetView(vg, customView);
        // customView is set only here, and it takes effect at the next onAdShowed.
        this.customView = customView;
    }
}
