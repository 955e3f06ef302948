/*
 * Lets a strategy whose own provider has no fill hand its slot to another strategy whose provider
 * is ready. obtainAd first checks its own limits without counting, then looks up its AdWaiter: the
 * loader or template view that AdManager holds under this config's cache key. When fillConsumed
 * reports no fill, it scans the manager's other fallback strategies for the same position. If one
 * is ready, it charges this strategy's counters, logs the switch and returns the replacement's
 * request already marked loaded.
 */
package com.ll.fishreader.pangolin.advert.strategy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.AdRequest;
import com.ll.fishreader.pangolin.AdWaiter;
import com.ll.fishreader.pangolin.advert.AdStrategyConfig;
import com.ll.fishreader.pangolin.advert.AdvertisementManager;
import com.ll.fishreader.stat.EventLogger;

import java.util.List;
import java.util.Locale;

public class FallbackAdStrategy extends BaseAdStrategy {

    private String cacheKey;

    public FallbackAdStrategy(int providerKind, int sourceType, @NonNull AdStrategyConfig config) {
        super(providerKind, sourceType, config);
    }

    /**
     * Maps sourceType, which equals the config adId, to the name reported in events.
     */
    private static String providerName(int type) {
        switch (type) {
            case 0: return "juhe";
            case 4: return "juhe_video";
            case 2: return "gdt";
            case 1: return "csj";
            case 3: return "qh_search";
            default: return "unknown";
        }
    }

    private static void logStrategySwitch(BaseAdStrategy oriStrategy, BaseAdStrategy bakStrategy) {
        String oriName = providerName(oriStrategy.getSourceType());
        String bakName = providerName(bakStrategy.getSourceType());
        String attr = String.format(Locale.getDefault(), "%s->%s", oriName, bakName);
        EventLogger.newEvent("ggtcreplace")
                .setPage("reader")
                .put("attr", attr)
                .put("ori", oriName)
                .put("bak", bakName)
                .report();
    }

    @Override
    @Nullable
    public AdRequest obtainAd(int curIndex, String curPosId) {
        // Checks without incrementing, so an early refusal leaves the counters untouched.
        if (super.canShow(curIndex, curPosId, false, false) == false) {
            return null;
        }

        AdWaiter waiter = findWaiter();
        // With no waiter, or when fillConsumed(true) returns true, it behaves exactly like the
        // base strategy.
        if (waiter == null) {
            return super.obtainAd(curIndex, curPosId);
        }

        if (waiter.fillConsumed(true)) {
            return super.obtainAd(curIndex, curPosId);
        }

        BaseAdStrategy replacedStrategy = null;
        for (BaseAdStrategy strategy : AdManager.getInstance().getAdProvider().getStrategies()) {
            List<String> posIds = strategy.getAdConfig().getShowPosTypes();
            // A candidate must list this position, be a fallback strategy with its own waiter, and
            // not be this strategy.
            if (posIds == null || !posIds.contains(curPosId)
                    || !(strategy instanceof FallbackAdStrategy)
                    || strategy ==  this) {
                continue;
            }


            AdWaiter strategyWaiter = ((FallbackAdStrategy) strategy).findWaiter();
            // The candidate's play interval is bypassed, and its counters stay unchanged because
            // it only supplies the request.
            boolean canShow = strategy.canShow(curIndex, curPosId, false, true);
            if (strategyWaiter != null && strategyWaiter.fillConsumed(canShow) && canShow) {
                replacedStrategy = strategy;
                break;
            }
        }



        if (replacedStrategy != null) {
            // Counts the show against this strategy, not the replacement.
            super.canShow(curIndex, curPosId, true, false);  // update play interval
            logStrategySwitch(this, replacedStrategy);
            AdRequest adRequest = replacedStrategy.createAd(curIndex, curPosId);
            adRequest.setLoaded(true);
            return adRequest;
        } else {
            EventLogger.newEvent("ggtcreplacefailed")
                    .setPage("reader")
                    .put("ori", providerName(getSourceType()))
                    .report();
        }


        // With no replacement, normal base handling runs, including its own checks.
        return super.obtainAd(curIndex, curPosId);
    }

    @Nullable
    AdWaiter findWaiter() {
        // The key is computed once, since the config is never reassigned.
        if (cacheKey == null) {
            cacheKey = AdvertisementManager.buildCacheKey(getAdConfig());
        }
        // Kind 0 looks in AdManager's loaders and kind 1 in its template views, matching how
        // registerProviders registered them; anything that isn't an AdWaiter gives null.
        switch (getProviderKind()) {
            case 0:
                Object loader = AdManager.getInstance().getLoader(cacheKey);
                return loader instanceof AdWaiter ? ((AdWaiter) loader) : null;
            case 1:
                Object templateView = AdManager.getInstance().getTemplateView(cacheKey);
                return templateView instanceof AdWaiter ? ((AdWaiter) templateView) : null;
        }

        return null;
    }



}
