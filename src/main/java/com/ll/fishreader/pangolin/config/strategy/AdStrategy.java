/*
 * Decides whether one configured ad source may show for a tag, and builds the request when it may.
 * canShow applies three gates in order: the tag list, a daily count kept in preferences per
 * strategy type, and an in-memory per-tag count capped by the maximum play interval. It can also
 * raise both counts. createAd combines that check with buildAdResult, and strategies sort by pin
 * state and then sort order.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.config.AdConfigItem;
import com.ll.fishreader.pangolin.config.AdConfigManager;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告请求策略
 */

public class AdStrategy implements Comparable {
    private static final String SHOW_COUNT_KEY_PREFIX = "ad_today_show_count_";
    private static final String SHOW_COUNT_TIMESTAMP_KEY_PREFIX =
            "ad_today_show_count_timestamp_";
    private AdConfigItem config;
    private int adType;
    private int placement;
    /**
     * In-memory per-tag show counters; only tags "1" and "2" have entries until resetShowCount
     * adds another.
     */
    private Map<String, Integer> showCounts;

    /**
     * Changed only by incrementPriority and not used in the sort order.
     */
    private int priority;

    public int getPriority() {
        return priority;
    }

    public void incrementPriority() {
        this.priority++;
    }

    public AdStrategy(int adType, int placement, @NonNull AdConfigItem config) {
        this.adType = adType;
        this.placement = placement;
        this.config = config;
        showCounts = new HashMap<>(2);
        showCounts.put("1", 0);
        showCounts.put("2", 0);
    }

    @Nullable
    public AdShowRequest createAd(int stage, String tag) {
        if (!canShow(stage, tag, true, false)) {
            return null;
        }
        return buildAdResult(stage, tag);
    }

    /**
     * @return 是否可以显示广告
     */
    public boolean canShow(int stage, String tag, boolean needIncrement,
                           boolean fromReplaceSearch) {
        List<String> targetTags = config.getTags();
        // A null tag list admits every tag.
        if ((targetTags != null) && (!targetTags.contains(tag))) {
            return false;
        }

        int todayShowCount = 0;
        // The daily count is shared by all strategies with the same strategy type, since the
        // preference key uses that type. Example: a limit of 3 with 3 shows today gives false.
        if (!config.isNoDailyLimit()) {
            todayShowCount = getTodayShowCount();
            if (todayShowCount >= config.getDailyLimit()) {
                return false;
            }
        }

        Integer curPlayInterval = showCounts.get(tag);
        // A tag without an entry is refused rather than counted.
        if (curPlayInterval == null) {
            LogUtil.error("AdvertisementManager", "ADRequestStrategy curPlayInterval is null!");
            return false;
        }

        // Pinned strategies and replacement searches ignore the interval cap. Example: a cap of 2
        // with count 2 for tag "1" refuses an unpinned strategy.
        if (!fromReplaceSearch && curPlayInterval >= config.getMaxPlayInterval()
                && !config.isPinned()) {
            return false;
        }

        // Only callers passing needIncrement true use up a show; the others just ask.
        if (needIncrement) {
            showCounts.put(tag, curPlayInterval + 1);
            saveTodayShowCount(todayShowCount + 1);
        }
        return true;
    }

    protected AdShowRequest buildAdResult(int stage, String tag) {
        AdShowRequest result = new AdShowRequest(adType, placement, tag);
        // The irrigation count is put in the request extras only when positive.
        if (config.getIrrigationTimes() > 0) {
            Bundle extra = new Bundle();
            extra.putInt("irrigation_times", config.getIrrigationTimes());
            result.setExtra(extra);
        }
        result.setLoaderName(getKey());
        result.setAdRequestStrategy(this);
        return result;
    }

    @Nullable
    public List<String> getTargetTags() {
        return config.getTags();
    }

    public void resetShowCount(String tag) {
        // Adds an entry when the tag had none, which lets canShow accept that tag afterwards.
        showCounts.put(tag, 0);
    }

    @NonNull
    public AdConfigItem getConfig() {
        return config;
    }

    public int getAdType() {
        return adType;
    }

    public int getPlacement() {
        return placement;
    }

    @NonNull
    public String getKey() {
        return AdConfigManager.buildKey(config);
    }

    private int getTodayShowCount() {
        int result = PreferenceUtils.getInstance().getInt(
                SHOW_COUNT_KEY_PREFIX + config.getStrategyType(), 0);
        // The timestamp is refreshed on every save, so a count from an earlier day reads as 0 and
        // is stored again with the current time. Example: 4 shows saved yesterday read as 0 today.
        if (!DateUtils.isToday(PreferenceUtils.getInstance().getLong(
                SHOW_COUNT_TIMESTAMP_KEY_PREFIX + config.getStrategyType(), 0L))) {
            saveTodayShowCount(0);
            return 0;
        }
        return result;
    }

    private void saveTodayShowCount(int count) {
        PreferenceUtils.getInstance().putInt(
                SHOW_COUNT_KEY_PREFIX + config.getStrategyType(), count, true);
        PreferenceUtils.getInstance().putLong(
                SHOW_COUNT_TIMESTAMP_KEY_PREFIX + config.getStrategyType(),
                System.currentTimeMillis(), true);
    }

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with anything other than an AdStrategy throws
        // ClassCastException.
        return compareStrategy((AdStrategy) o);
    }

    public int compareStrategy(AdStrategy target) {
        // A pinned strategy sorts ahead of an unpinned one. Otherwise the higher sort order comes
        // first: 5 before 2.
        if (config.isPinned() && !target.config.isPinned()) {
            return -1;
        }
        if (target.config.isPinned() && !config.isPinned()) {
            return 1;
        }
        return Integer.compare(target.config.getSortOrder(), config.getSortOrder());
    }
}
