/*
 * Loads the ad configuration, turns it into a sorted list of ad strategies plus registered ad
 * templates, and answers ad requests from that list. loadConfig fetches the remote config on an IO
 * thread and handles the result on the main thread. On success it applies the config, caches the
 * item list as JSON in the app files directory, and notifies the listener and an RxBus event. On
 * the first failure it applies the cached items with one default group instead. applyConfigs
 * rebuilds the shared strategies list and the AdManager templates together under buildKey keys,
 * and getAd, getStrategiesByType and getStrategies read that list.
 */
package com.ll.fishreader.pangolin.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.pangolin.AdConfigStore;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdTemplate;
import com.ll.fishreader.pangolin.config.strategy.AdStrategy;
import com.ll.fishreader.pangolin.config.strategy.OrderedAdStrategy;
import com.ll.fishreader.pangolin.config.strategy.PriorityAdStrategy;
import com.ll.fishreader.pangolin.config.strategy.RandomAdStrategy;
import com.ll.fishreader.pangolin.config.strategy.ReplaceAdStrategy;
import com.ll.fishreader.pangolin.init.BannerAdProvider;
import com.ll.fishreader.pangolin.init.NativeAdProvider;
import com.ll.fishreader.pangolin.juhe.JuheAdProvider;
import com.ll.fishreader.pangolin.searchAd.SearchAdProvider;
import com.ll.fishreader.utils.IoUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.view.PageAdTemplateView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告配置管理器
 */
public class AdConfigManager {
    private static final String LOCAL_CONFIG_FILE_NAME = "local_ad_strategy.dat";
    private static final String TAG = "AdvertisementManager";
    /**
     * Set only after a successful fetch; together with a non-empty strategies list it turns later
     * loads into no-ops.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Set on the first fetch failure and never cleared, so the cached fallback is applied at most
     * once per manager.
     */
    private AtomicBoolean fallbackUsed = new AtomicBoolean(false);
    /**
     * Handle of the current or last fetch; one that is not disposed stops a second, overlapping
     * fetch from starting.
     */
    private io.reactivex.disposables.Disposable subscription;
    private OnLoadListener onLoadListener;
    private Context context;

    private AdConfigFetcher localStore;
    /**
     * Kept sorted by compareStrategy, pinned first; buildStrategies rebuilds it in place and
     * getStrategies hands it out directly.
     */
    private List<AdStrategy> strategies = new ArrayList<>();

    public AdConfigManager(Context context) {
        this.localStore = new AdConfigFetcher();
        // The application context is kept so the manager can outlive whatever component created
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * 开始加载广告配置
     */
    public void load() {
        // Uses the listener set by setOnLoadListener, which may be null.
        loadConfig(onLoadListener);
    }

    public void setOnLoadListener(@Nullable OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /**
     * 开始加载广告配置
     *
     * @param listener 加载监听器
     */
    public void loadConfig(@Nullable final OnLoadListener listener) {
        // If a success brought no usable items and no earlier config filled the list, strategies
        // stays empty, so the next call fetches again.
        if (loaded.get() && strategies.size() > 0) {
            return;
        }
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }

        // The fetch runs on the IO scheduler and both callbacks run on the main thread, so
        // strategies and the AdManager registrations change only there.
        subscription = localStore.fetch()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onRemoteConfigLoaded(listener, result),
                        e -> onRemoteConfigFailed(listener, e));
    }

    private void onRemoteConfigLoaded(OnLoadListener listener, Pair<List<AdConfigItem>, List<AdConfigGroup>> result) throws Exception {
        // A null or empty item list changes neither the strategies nor the cached file, while
        // non-empty groups are still saved.
        applyConfigs(context, result.first, result.second);
        // Set even when no items arrived; loadConfig still retries only while strategies is empty.
        loaded.set(true);
        writeLocalConfig(context, result.first);
        if (listener != null) {
            listener.onLoaded();
        }
        RxBus.getInstance().post(new AdConfigLoadedEvent());
    }

    private void onRemoteConfigFailed(OnLoadListener listener, Throwable e) throws Exception {
        LogUtil.error(TAG, "Error fetching remote AD config!", e);
        // Only the first failure applies the fallback and notifies; later ones just log. loaded
        // stays false, so a later load fetches again.
        if (!fallbackUsed.get()) {
            fallbackUsed.set(true);
            // The cached items are null when no file exists or it cannot be parsed; applyConfigs
            // then keeps the current strategies and only saves the single default group.
            applyConfigs(context, readLocalConfig(context), createDefaultGroups());
            if (listener != null) {
                listener.onLoaded();
            }
            RxBus.getInstance().post(new AdConfigLoadedEvent());
        }
    }

    /**
     * A single AdConfigGroup from the no-argument constructor, so the group store still receives a
     * non-empty list when remote groups are unavailable.
     */
    private List<AdConfigGroup> createDefaultGroups() {
        List<AdConfigGroup> groups = new ArrayList<>();
        groups.add(new AdConfigGroup());
        return groups;
    }

    /**
     * Reads back the JSON array written by writeLocalConfig; returns null when the file is missing
     * or any error occurs, and the reader is closed in the finally block.
     */
    @Nullable
    private List<AdConfigItem> readLocalConfig(Context context) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        FileReader fr = null;
        try {
            File file = new File(context.getFilesDir(), LOCAL_CONFIG_FILE_NAME);
            if (file.exists()) {
                fr = new FileReader(file);
                com.google.gson.stream.JsonReader jr = new com.google.gson.stream.JsonReader(fr);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // AdConfigItem objects instead of maps.
                java.lang.reflect.Type type =
                        new com.google.gson.reflect.TypeToken<ArrayList<AdConfigItem>>() {
                        }.getType();
                return gson.fromJson(jr, type);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "Error fetching local AD config!", e);
        } finally {
            IoUtils.closeQuietly(fr);
        }
        return null;
    }

    private void writeLocalConfig(Context context, List<AdConfigItem> configs) {
        // Nothing is written for a null or empty list, so an empty remote result keeps the
        // previous cache for a later fallback.
        if (configs == null || configs.size() == 0) {
            return;
        }

        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            File file = new File(context.getFilesDir(), LOCAL_CONFIG_FILE_NAME);
            String cacheData = gson.toJson(configs);
            // FileWriter truncates the file, so the whole previous cache is replaced.
            FileWriter fw = new FileWriter(file);
            fw.write(cacheData);
            fw.close();
        } catch (Throwable e) {
            LogUtil.error(TAG, "Error writing local AD config!", e);
        }
    }

    private void applyConfigs(Context context, List<AdConfigItem> configs,
                              List<AdConfigGroup> groups) {
        // Both builders accept the same strategy types 0, 1, 3 and 5, so each strategy has a
        // template under the same key.
        if (configs != null && configs.size() > 0) {
            buildStrategies(configs);
            registerProviders(context, configs);
        }

        if (groups != null && groups.size() > 0) {
            AdConfigStore.getInstance().saveGroups(groups);
        }
    }

    /**
     * Every strategy gets ad type 1 and the config's strategy type as placement; other types are
     * skipped. Example: items of types 0, 4 and 5 give two strategies.
     */
    private void buildStrategies(List<AdConfigItem> configs) {
        strategies.clear();
        for (AdConfigItem config : configs) {
            ReplaceAdStrategy strategy = null;
            switch (config.getStrategyType()) {
                case 0:
                    strategy = new PriorityAdStrategy(1,
                            config.getStrategyType(), config);
                    break;
                case 1:
                    strategy = new RandomAdStrategy(1,
                            config.getStrategyType(), config);
                    break;
                case 3:
                    strategy = new OrderedAdStrategy(1,
                            config.getStrategyType(), config);
                    break;
                case 5:
                    strategy = new RandomAdStrategy(1,
                            5, config);
                    break;
                default:
                    break;
            }
            if (strategy != null) {
                strategies.add(strategy);
            }
        }
        // Sorting makes getAd try pinned strategies first, then higher sort orders.
        Collections.sort(strategies);
    }

    private void registerProviders(Context context, List<AdConfigItem> configs) {
        AdManager adManager = AdManager.getInstance();
        // Both registries are emptied first, so providers and templates from an earlier config do
        // not survive a new one.
        adManager.clearAdProviders();
        adManager.clearTemplates();
        for (AdConfigItem config : configs) {
            AdTemplate template = null;
            switch (config.getStrategyType()) {
                case 0:
                    template = new JuheAdProvider();
                    break;
                case 1:
                    template = new NativeAdProvider();
                    break;
                case 3:
                    template = new SearchAdProvider();
                    break;
                case 5:
                    template = new BannerAdProvider();
                    break;
                default:
                    break;
            }
            if (template != null) {
                List<String> keywords = config.getKeywords();
                // Registered under the same key that ReplaceAdStrategy uses to find its template,
                // since every strategy built here has ad type 1.
                adManager.registerTemplate(buildKey(config), template);
                // Only page-view templates take a height, and only a positive one.
                if (config.getAdHeight() > 0 && template instanceof PageAdTemplateView) {
                    template.setAdHeight(config.getAdHeight());
                }
                // Ratio and position are applied only when keywords are present.
                if (keywords != null) {
                    template.setKeywords(keywords);
                    template.setRatio(config.getRatio());
                    template.setPosition(config.getPosition());
                }
            }
        }
    }

    /**
     * 获取要显示的广告
     *
     * @param stage 当前所在场景
     * @param tag   当前所在场景
     * @return 要显示的广告结果
     */
    public AdShowRequest getAd(int stage, String tag) {
        AdShowRequest result = null;
        boolean tryReset = false;
        // A request built with -1 is returned for disabled ads, for an empty list, or when no
        // strategy produces an ad, so the result is never null.
        if (AdManager.getInstance().isAdsDisabled()) {
            return new AdShowRequest(-1);
        }
        if (strategies.size() == 0) {
            return new AdShowRequest(-1);
        }
        // Strategies are tried in sorted order and the first non-null request wins; tryReset turns
        // true only when the last strategy was reached.
        for (int i = 0; i < strategies.size(); i++) {
            AdStrategy strategy = strategies.get(i);
            result = strategy.createAd(stage, tag);
            if (i == strategies.size() - 1) {
                tryReset = true;
            }
            if (result != null) {
                break;
            }
        }
        // Per-tag counters of every strategy are reset once the whole list was consulted. Example:
        // with three strategies where the first two decline and the third gives a request, all
        // counters for the tag go back to zero; if the first gives it, none are reset.
        if (tryReset) {
            for (AdStrategy next : strategies) {
                next.resetShowCount(tag);
            }
        }
        if (result != null) {
            return result;
        }
        return new AdShowRequest(-1);
    }

    @NonNull
    public List<AdStrategy> getStrategiesByType(int adType, String tag) {
        List<AdStrategy> result = new ArrayList<>();
        for (AdStrategy strategy : strategies) {
            if (strategy.getAdType() != adType) {
                continue;
            }
            List<String> targetTags = strategy.getConfig().getTags();
            if (TextUtils.isEmpty(tag) || (targetTags != null && targetTags.contains(tag))) {
                result.add(strategy);
            }
        }
        return result;
    }

    @NonNull
    public List<AdStrategy> getStrategies() {
        return strategies;
    }

    /**
     * Key shared by strategies, templates and request loader names: strategy type, underscore, id,
     * e.g. "3_42" for type 3 and id 42.
     */
    public static String buildKey(@NonNull AdConfigItem item) {
        return item.getStrategyType() + "_" + item.getId();
    }

    /**
     * Called on the main thread after a successful fetch or after the first fallback.
     */
    public interface OnLoadListener {
        void onLoaded();
    }
}
