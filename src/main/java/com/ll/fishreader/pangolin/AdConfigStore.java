/*
 * Lazy singleton that starts observing reward-video plays when it is created and otherwise hands
 * show and preload calls to TTRewardAdManager. saveGroups copies the first config group's interval
 * and ratio into AdConfig's static fields.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;

import com.ll.fishreader.pangolin.config.AdConfigGroup;
import com.ll.fishreader.pangolin.sdk.TTRewardAdManager;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 激励视频入口与广告分组配置
 */
public class AdConfigStore {
    private static AdConfigStore instance;

    /**
     * Reports completed reward videos (scene 2) to the server while it is not disposed.
     */
    private Disposable disposable;

    private AdConfigStore() {
        // Subscribing in the constructor means observation starts with the first getInstance call
        // and lasts for as long as the singleton exists.
        disposable = TTRewardAdManager.getInstance().observeRewardPlayed();
    }

    /**
     * synchronized keeps two threads from creating two stores, which would each subscribe to
     * reward plays.
     */
    public static synchronized AdConfigStore getInstance() {
        if (instance == null) {
            instance = new AdConfigStore();
        }
        return instance;
    }

    /**
     * 展示激励视频
     *
     * @param scene      1 金币奖励，2 网页任务，3 免广告
     * @param autoReload whether the video's close/complete/error events are posted
     */
    public void show(Activity activity, int scene, boolean autoReload) {
        TTRewardAdManager.getInstance().showRewardAd(activity, scene, autoReload);
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public void onActivityResume(Activity activity) {
        TTRewardAdManager.getInstance().preloadAds();
    }

    /**
     * The first group sets the page interval and ratio used when placing ads.
     */
    public void saveGroups(List<AdConfigGroup> groups) {
        // groups must not be empty, since get(0) throws on an empty list; groups after the first
        // are never read.
        AdConfigGroup group = groups.get(0);
        // A non-positive interval is ignored and the previous value stays, which keeps adInterval
        // above 0.
        if (group.getAdInterval() > 0) {
            AdConfig.adInterval = group.getAdInterval();
        }
        // The ratio is copied as it is, so a negative value switches placement back to a fixed
        // interval.
        AdConfig.adRatio = group.getAdRatio();
    }
}
