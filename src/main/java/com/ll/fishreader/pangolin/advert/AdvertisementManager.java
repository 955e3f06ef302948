/*
 * Loads ad strategy configs, turns them into ordered strategies and registered ad providers, then
 * picks which strategy serves an ad slot. Construction starts a remote fetch on the IO scheduler.
 * On success it applies the configs, marks remote as loaded and caches them to a local file; on
 * the first failure it falls back to that file or to the bundled asset. Applying rebuilds the
 * sorted strategy list and re-registers loaders and template views with the AdManager singleton
 * under buildCacheKey keys. selectAd walks the sorted list on each eligible page index and retries
 * the remote fetch until one has succeeded.
 */
package com.ll.fishreader.pangolin.advert;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ll.fishreader.pangolin.AdConstants;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.AdRequest;
import com.ll.fishreader.pangolin.AdSlotListener;
import com.ll.fishreader.pangolin.AdTemplateView;
import com.ll.fishreader.pangolin.ad.NativeAdFeedLoader;
import com.ll.fishreader.pangolin.ad.VideoFeedAdLoader;
import com.ll.fishreader.pangolin.advert.strategy.BaseAdStrategy;
import com.ll.fishreader.pangolin.advert.strategy.CsjAdStrategy;
import com.ll.fishreader.pangolin.advert.strategy.GdtAdStrategy;
import com.ll.fishreader.pangolin.advert.strategy.JuheAdStrategy;
import com.ll.fishreader.pangolin.advert.strategy.JuheVideoAdStrategy;
import com.ll.fishreader.pangolin.advert.strategy.SearchAdStrategy;
import com.ll.fishreader.pangolin.gdt.GdtAdLoader;
import com.ll.fishreader.pangolin.searchAd.SearchResultAdLoader;
import com.ll.fishreader.pangolin.sdk.TTFeedAdLoader;
import com.ll.fishreader.utils.IoUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.view.TemplateRenderer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdvertisementManager {

    private static final String TAG = "AdvertisementManager";

    /**
     * The cached copy in the app files dir and the bundled asset share this name.
     */
    private static final String LOCAL_STRATEGY_FILE = "local_ad_strategy.dat";

    /**
     * Set after the first successful remote fetch; until then selectAd keeps asking for a fresh
     * fetch.
     */
    private AtomicBoolean remoteLoaded = new AtomicBoolean(false);
    /**
     * Ensures the local fallback is applied only on the first remote failure.
     */
    private AtomicBoolean errorHandled = new AtomicBoolean(false);
    /**
     * The current remote fetch; while it is not disposed, requestStrategies won't start another.
     */
    private Disposable subscription;
    private Context appContext;
    private AdConfigRepository repository;
    /**
     * Kept sorted by compareStrategies and only replaced on the main thread, since both the result
     * and error handlers observe there.
     */
    private List<BaseAdStrategy> strategies;

    public AdvertisementManager(Context context) {
        super();
        repository = new AdConfigRepository();
        strategies = new ArrayList<>();
        // Keeps the application context, which outlives any Activity passed in.
        this.appContext = context.getApplicationContext();
        requestStrategies();
    }


    /**
     * Prefers the copy saved by the last successful remote fetch and falls back to the bundled
     * asset of the same name. Every error is logged and swallowed, so it returns null if both are
     * missing or unparsable.
     */
    @Nullable
    private List<AdStrategyConfig> readLocalStrategies(Context context) {
        Gson gson = new Gson();
        InputStream inputStream;
        Reader reader = null;

        List<AdStrategyConfig> strategies = null;
        try {
            File localFile = new File(context.getFilesDir(), LOCAL_STRATEGY_FILE);
            if (!localFile.exists()) {
                inputStream = context.getAssets().open(LOCAL_STRATEGY_FILE);
                reader = new InputStreamReader(inputStream);
                JsonReader jsonReader = new JsonReader(reader);
                Type listType = new TypeToken<ArrayList<AdStrategyConfig>>() {
                }.getType();
                strategies = gson.fromJson(jsonReader, listType);
            } else {
                reader = new FileReader(localFile);
                JsonReader jsonReader = new JsonReader(reader);
                Type listType = new TypeToken<ArrayList<AdStrategyConfig>>() {
                }.getType();
                strategies = gson.fromJson(jsonReader, listType);
            }
        } catch (Throwable t) {
            LogUtil.error(TAG, "Error fetching local AD config!", t);
        } finally {
            // Closes whichever reader was opened; reader stays null if opening failed.
            IoUtils.closeQuietly(reader);
        }
        return strategies;
    }

    private void writeLocalStrategies(Context context, List<AdStrategyConfig> strategies) {
        // An empty result never overwrites the cached file, so the last good config survives.
        if (strategies == null || strategies.size() == 0) {
            return;
        }
        try {
            Gson gson = new Gson();
            File localFile = new File(context.getFilesDir(), LOCAL_STRATEGY_FILE);
            String adConfig = gson.toJson(strategies);
            FileWriter fileWriter = new FileWriter(localFile);
            fileWriter.write(adConfig);
            fileWriter.close();
        } catch (Throwable t) {
            LogUtil.error(TAG, "Error writing local AD config!", t);
        }
    }


    /**
     * Runs on the main thread. Later failures only log, because errorHandled is already set, and
     * the strategies built so far stay in place.
     */
    private void onRemoteError(Throwable t) throws Exception {
        LogUtil.error(TAG, "Error fetching remote AD config!", t);
        if (!errorHandled.get()) {
            errorHandled.set(true);
            applyStrategies(appContext, readLocalStrategies(appContext));
        }
        // Disposing lets requestStrategies start a new fetch on a later selectAd call.
        subscription.dispose();
    }

    private void buildStrategies(List<AdStrategyConfig> strategies) {
        this.strategies.clear();
        for (AdStrategyConfig config : strategies) {
            BaseAdStrategy adStrategy = null;
            // providerKind 0 marks types served by a loader and 1 those served by a template view,
            // matching registerProviders and FallbackAdStrategy.findWaiter. sourceType repeats the
            // adId, and configs with an unknown adId are dropped.
            switch (config.getAdId()) {
                case AdStrategyConfig.TYPE_JUHE:
                    adStrategy = new JuheAdStrategy(0, 0, config);
                    break;
                case AdStrategyConfig.TYPE_CSJ:
                    adStrategy = new CsjAdStrategy(0, 1, config);
                    break;
                case AdStrategyConfig.TYPE_GDT:
                    adStrategy = new GdtAdStrategy(1, 2, config);
                    break;
                case AdStrategyConfig.TYPE_SEARCH:
                    adStrategy = new SearchAdStrategy(1, 3, config);
                    break;
                case AdStrategyConfig.TYPE_JUHE_VIDEO:
                    adStrategy = new JuheVideoAdStrategy(1, 4, config);
                    break;
            }
            if (adStrategy == null) {
                continue;
            }
            this.strategies.add(adStrategy);
        }
        // Puts highly priority strategies first, then sorts by descending priority, which is the
        // order selectAd tries them in.
        Collections.sort(this.strategies);
    }

    private void requestStrategies() {
        // Only one fetch runs at a time; results are delivered on the main thread, where
        // strategies is read.
        if (subscription == null || subscription.isDisposed()) {
            subscription = repository.loadStrategies()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRemoteStrategies, this::onRemoteError);
        }
    }

    /**
     * Null or empty lists are ignored, so the current strategies and registrations stay in effect.
     */
    private void applyStrategies(Context context, List<AdStrategyConfig> strategies) {
        if (strategies == null || strategies.size() == 0) {
            return;
        }

        buildStrategies(strategies);
        registerProviders(context, strategies);
    }

    /**
     * Takes a raw List because extractStrategies returns one; Gson fills it with AdStrategyConfig
     * items.
     */
    private void onRemoteStrategies(List strategies) throws Exception {
        applyStrategies(appContext, strategies);
        // Set even when the list was empty, so later selectAd calls only re-request while
        // strategies is still empty.
        remoteLoaded.set(true);
        writeLocalStrategies(appContext, strategies);
        subscription.dispose();
    }


    /**
     * Clears every loader and template view first so providers from a previous config don't
     * linger. It then registers one provider per config under buildCacheKey and binds its pos_ids
     * if present: JUHE and CSJ register a loader, the other known types a template view.
     */
    private void registerProviders(Context context, List<AdStrategyConfig> strategies) {
        AdManager adManager = AdManager.getInstance();
        adManager.clearLoaders();
        adManager.clearTemplateViews();
        for (AdStrategyConfig config : strategies) {
            int adId = config.getAdId();
            AdTemplateView templateView = null;
            AdSlotListener loader = null;
            switch (adId) {
                case AdStrategyConfig.TYPE_JUHE:
                    loader = new NativeAdFeedLoader();
                    break;
                case AdStrategyConfig.TYPE_CSJ:
                    loader = new TTFeedAdLoader();
                    break;
                case AdStrategyConfig.TYPE_GDT:
                    templateView = new GdtAdLoader(context);
                    break;
                case AdStrategyConfig.TYPE_SEARCH:
                    templateView = new SearchResultAdLoader();
                    break;
                case AdStrategyConfig.TYPE_JUHE_VIDEO:
                    templateView = new VideoFeedAdLoader();
                    break;
            }

            List<String> posIds = config.getPosIds();
            if (loader != null) {
                adManager.registerLoader(buildCacheKey(config), loader);
                if (posIds != null) {
                    loader.onTemplatesBound(posIds);
                }
            } else if (templateView != null) {
                adManager.registerTemplateView(buildCacheKey(config), templateView);
                // A max height is passed only when it is positive and only to template views that
                // are TemplateRenderers.
                if (config.getMaxAdHeight() > 0
                        && (templateView instanceof TemplateRenderer)) {
                    templateView.setMaxAdHeight(config.getMaxAdHeight());
                }
                if (posIds != null) {
                    templateView.bindTemplates(posIds);
                }
            }
        }
    }

    /**
     * For example, adId 2 with show types ["1"] gives "2_1"; FallbackAdStrategy.findWaiter looks
     * up the same key.
     */
    public static String buildCacheKey(@NonNull AdStrategyConfig config) {
        return config.getAdId() + "_" + config.getShowPosTypeKey();
    }

    /**
     * Returns an AdRequest built with -1 when no ad should show. A call is eligible only when no
     * ad is currently visible and curIndex is a multiple of AdConstants.AD_INTERVAL.
     */
    public AdRequest selectAd(int curIndex, String curPosId) {
        if (AdManager.getInstance().isVisible()
                || curIndex % AdConstants.AD_INTERVAL != 0) {
            return new AdRequest(-1);
        }

        // There are no strategies yet because the remote fetch is pending or failed with no local
        // copy, so it asks again and shows nothing this time.
        if (strategies.size() == 0) {
            requestStrategies();
            return new AdRequest(-1);
        }

        if (!remoteLoaded.get()) {
            requestStrategies();
        }


        // Takes the first strategy in sorted order whose obtainAd returns a request; obtainAd also
        // advances that strategy's counters.
        AdRequest adRequest = null;
        boolean strategyLoop = false;
        for (int i = 0; i < strategies.size(); i++) {
            BaseAdStrategy adStrategy = strategies.get(i);
            adRequest = adStrategy.obtainAd(curIndex, curPosId);
            // strategyLoop becomes true once the last strategy has been tried, served or not, and
            // then every play-interval counter for this position returns to 0. Example with two
            // strategies of play interval 1: on the first call the first serves and counts to 1.
            // On the next call the first refuses, the second serves at the last index, and both
            // reset.
            if (i == strategies.size() - 1) {
                strategyLoop = true;
            }
            if (adRequest != null) {
                break;
            }
        }

        if (strategyLoop) {
            for (BaseAdStrategy strategy : strategies) {
                strategy.resetPlayInterval(curPosId);
            }
        }


        if (adRequest != null) {
            return adRequest;
        } else {
            return new AdRequest(-1);
        }
    }

    @NonNull
    public List<BaseAdStrategy> getStrategies() {
        return strategies;
    }

    /**
     * Keeps strategies with the given providerKind and sourceType whose show position types fit
     * posIds. Both lists null is a match. Both non-null matches when every posId is in the
     * strategy's list, so an empty posIds matches any non-null list. One null and the other set
     * never matches.
     */
    @NonNull
    public List<BaseAdStrategy> filterStrategies(int kind, int source, @Nullable List<String> posIds) {
        List<BaseAdStrategy> filteredStrategies = new ArrayList<>();

        for (BaseAdStrategy strategy : strategies) {
            AdStrategyConfig strategyConfig = strategy.getAdConfig();
            if (strategy.getProviderKind() != kind
                    || strategy.getSourceType() != source) {
                continue;
            }
            List<String> strategyPosIds = strategyConfig.getShowPosTypes();
            if (posIds == null && strategyPosIds == null) {
                filteredStrategies.add(strategy);
            }
            if (posIds != null && strategyPosIds != null) {
                boolean match = true;
                for (String posId : posIds) {
                    if (!strategyPosIds.contains(posId)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    filteredStrategies.add(strategy);
                }
            }
        }

        return filteredStrategies;
    }
}
