/*
 * Extends AdStrategy so that, when this strategy's own template reports it cannot serve, another
 * strategy sharing the tag serves the request in its place. createAd first checks this strategy
 * without counting and looks up the template registered in AdManager under this config's key. It
 * then searches the manager's sorted strategies for the first usable replacement. If none is
 * found, the failure is reported and the strategy falls back to its own request.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.AdConfig;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.pangolin.AdProvider;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdTemplate;
import com.ll.fishreader.pangolin.config.AdConfigItem;
import com.ll.fishreader.pangolin.config.AdConfigManager;
import com.ll.fishreader.pangolin.config.mutable.MutableAdSource;
import com.ll.fishreader.stat.EventReporter;

import java.util.List;
import java.util.Locale;

/**
 * 广告源不可用时，可替换为同标签下其他广告源的请求策略
 */

public class ReplaceAdStrategy extends AdStrategy {
    /**
     * Computed once from the config on the first lookup and reused afterwards.
     */
    private String cacheKey;

    public ReplaceAdStrategy(int adType, int placement, @NonNull AdConfigItem config) {
        super(adType, placement, config);
    }

    @Override
    @Nullable
    public AdShowRequest createAd(int stage, String tag) {
        // Checks without counting; the counted check happens in super.createAd or on a successful
        // replacement.
        if (!super.canShow(stage, tag, false, false)) {
            return null;
        }

        MutableAdSource mutable = getMutableAdSource();
        // Without a mutable source there is nothing to replace, so the plain path is taken.
        if (mutable == null) {
            return super.createAd(stage, tag);
        }

        if (mutable.canReplace(true)) {
            return super.createAd(stage, tag);
        }

        ReplaceAdStrategy target = null;
        AdConfigManager arranger = AdManager.getInstance().getAdArranger();
        // Candidates are scanned in sorted order; only other ReplaceAdStrategy instances whose
        // explicit tag list contains the tag qualify.
        for (AdStrategy adStrategy : arranger.getStrategies()) {
            List<String> targetTags = adStrategy.getConfig().getTags();
            if (targetTags != null && targetTags.contains(tag)
                    && adStrategy instanceof ReplaceAdStrategy) {
                if (adStrategy == this) {
                    continue;
                }
                MutableAdSource cur = ((ReplaceAdStrategy) adStrategy).getMutableAdSource();
                // Checked as a replacement search, so the candidate's interval cap is ignored and
                // nothing is counted on it.
                final boolean canShow = adStrategy.canShow(stage, tag, false, true);
                if (cur != null) {
                    if (cur.canReplace(canShow)) {
                        if (canShow) {
                            target = (ReplaceAdStrategy) adStrategy;
                            break;
                        }
                    }
                }
            }
        }

        if (target == null) {
            EventReporter.event("ggtcreplacefailed").module("reader")
                    .param("ori", AdConfig.getName(getPlacement())).report();
            // Re-runs the same check, this time counting, and builds this strategy's own request.
            return super.createAd(stage, tag);
        }

        // 成功替换
        super.canShow(stage, tag, true, false);
        logReplace(this, target);

        // The show was counted on this strategy just above, so the target's counters stay
        // unchanged; the request carries the target's type, placement and key and is flagged as a
        // replacement.
        AdShowRequest result = target.buildAdResult(stage, tag);
        result.setReplacement(true);
        return result;
    }

    @Nullable
    MutableAdSource getMutableAdSource() {
        if (cacheKey == null) {
            cacheKey = AdConfigManager.buildKey(getConfig());
        }
        // Ad type 0 looks in the providers and 1 in the templates, and AdConfigManager builds
        // every strategy with type 1; any other type gives null.
        switch (getAdType()) {
            case 0:
                AdProvider provider = AdManager.getInstance().getAdProvider(cacheKey);
                if (provider instanceof MutableAdSource) {
                    return (MutableAdSource) provider;
                }
                break;
            case 1:
                AdTemplate template = AdManager.getInstance().getTemplateByKey(cacheKey);
                if (template instanceof MutableAdSource) {
                    return (MutableAdSource) template;
                }
                break;
            default:
                break;
        }
        return null;
    }

    private static void logReplace(AdStrategy ori, AdStrategy bak) {
        String oriName = AdConfig.getName(ori.getPlacement());
        String bakName = AdConfig.getName(bak.getPlacement());
        // Example: original name A and backup name B give the attribute "A->B".
        String attr = String.format(Locale.getDefault(), "%s->%s", oriName, bakName);
        EventReporter.event("ggtcreplace").module("reader")
                .param("attr", attr)
                .param("ori", oriName)
                .param("bak", bakName)
                .report();
    }
}
