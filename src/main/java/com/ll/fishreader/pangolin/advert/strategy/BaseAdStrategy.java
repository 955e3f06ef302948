/*
 * Decides whether one configured ad provider may serve a given position and builds the AdRequest
 * when it may. canShow applies three gates in order: the config's show position types, a daily
 * show cap persisted in preferences per adId, and a per-position play-interval counter held in
 * memory. AdvertisementManager resets those counters when a round over all strategies ends.
 * compareTo orders strategies for sorting: highly priority first, then descending priority.
 */
package com.ll.fishreader.pangolin.advert.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.ll.fishreader.pangolin.AdRequest;
import com.ll.fishreader.pangolin.advert.AdStrategyConfig;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseAdStrategy implements Comparable {


    private static final String SHOW_COUNT_KEY_PREFIX = "ad_today_show_count_";
    private static final String SHOW_COUNT_TIMESTAMP_KEY_PREFIX = "ad_today_show_count_timestamp_";

    private AdStrategyConfig adConfig;
    /**
     * Counts how many times this strategy has served each position since the last reset; only
     * positions "1" and "2" are seeded, and canShow refuses any other.
     */
    private Map<String, Integer> playIntervalCounts;

    private int shownCount;

    private int providerKind;
    private int sourceType;

    public BaseAdStrategy(int providerKind, int sourceType, @NonNull AdStrategyConfig config) {
        this.providerKind = providerKind;
        this.sourceType = sourceType;
        adConfig = config;
        playIntervalCounts = new HashMap<>(2);
        playIntervalCounts.put("1", 0);
        playIntervalCounts.put("2", 0);
    }

    private void saveTodayShowCount(int count) {
        PreferenceUtils.getInstance().putInt(SHOW_COUNT_KEY_PREFIX + adConfig.getAdId(), count);
        // The timestamp lets getTodayShowCount tell whether the stored count belongs to today.
        PreferenceUtils.getInstance().putLong(SHOW_COUNT_TIMESTAMP_KEY_PREFIX + adConfig.getAdId(), System.currentTimeMillis());
    }

    /**
     * A count saved on an earlier day is reset to 0 in preferences and returned as 0. The keys use
     * only adId, so strategies that share an adId share the count.
     */
    private int getTodayShowCount() {
        int count = PreferenceUtils.getInstance().getInt(SHOW_COUNT_KEY_PREFIX + adConfig.getAdId(), 0);
        long timeStamp = PreferenceUtils.getInstance().getLong(SHOW_COUNT_TIMESTAMP_KEY_PREFIX + adConfig.getAdId(), 0L);
        if (DateUtils.isToday(timeStamp)) {
            return count;
        } else {
            saveTodayShowCount(0);
            return 0;
        }
    }

    public int getShownCount() {
        return shownCount;
    }

    /**
     * descent order (DESC)
     */
    public int compareStrategies(BaseAdStrategy other) {
        // For two strategies that are not highly priority, with priorities 5 and 3,
        // Integer.compare(3, 5) from the 5's side is -1, so the 5 sorts first.
        if (this.adConfig.isHighlyPriority() && !other.adConfig.isHighlyPriority()) {
            return -1;
        }
        if (other.adConfig.isHighlyPriority() && !this.adConfig.isHighlyPriority()) {
            return 1;
        }

        return Integer.compare(other.adConfig.getPriority(), this.adConfig.getPriority());
    }

    @Nullable
    public AdRequest obtainAd(int curIndex, String curPosId) {
        if (!canShow(curIndex, curPosId, true, false)) {
            return null;
        }

        return createAd(curIndex, curPosId);
    }

    public void resetPlayInterval(String curPosId) {
        playIntervalCounts.put(curPosId, 0);
    }

    /**
     * needIncrement commits a successful check by bumping this position's counter and the daily
     * count; bypassPlayInterval skips only the play-interval gate. A null show position list puts
     * no limit on positions.
     */
    protected boolean canShow(int curIndex, String curPosId, boolean needIncrement, boolean bypassPlayInterval) {
        List<String> posIds = adConfig.getShowPosTypes();

        if (posIds != null && posIds.contains(curPosId) == false) {
            return false;
        }


        int todayShowCount = 0;
        if (!adConfig.isUnlimitedDayShow()) {
            todayShowCount = getTodayShowCount();
            if (todayShowCount >= adConfig.getDayShowTimes()) {
                return false;
            }
        }

        Integer curPlayInterval = playIntervalCounts.get(curPosId);
        if (curPlayInterval == null) {
            LogUtil.error("AdvertisementManager", "ADRequestStrategy curPlayInterval is null!");
            return false;
        }

        // Example with playInterval 2: counts 0 and 1 pass, and at 2 the strategy refuses until
        // resetPlayInterval; highly priority strategies ignore this limit.
        if (!bypassPlayInterval
                && curPlayInterval >= adConfig.getPlayInterval()
                && !adConfig.isHighlyPriority()) {
            return false;
        }

        if (needIncrement) {
            playIntervalCounts.put(curPosId, curPlayInterval + 1);
            saveTodayShowCount(todayShowCount + 1);
        }
        return true;
    }

    /**
     * irrigation_times is added as an extra only when positive. The posId equals the key
     * AdvertisementManager.buildCacheKey builds, and the strategy itself travels with the request
     * as its ad data.
     */
    protected AdRequest createAd(int curIndex, String curPosId) {
        AdRequest ad = new AdRequest(providerKind, sourceType, curPosId);
        if (adConfig.getIrrigationTimes() > 0) {
            Bundle extras = new Bundle();
            extras.putInt("irrigation_times", adConfig.getIrrigationTimes());
            ad.setExtras(extras);
        }
        ad.setPosId(adConfig.getAdId() + "_" + adConfig.getShowPosTypeKey());
        ad.setAdData(this);
        return ad;
    }

    /**
     * Kept only in memory, separate from the persisted daily count.
     */
    public void incrementShownCount() {
        shownCount++;
    }

    @NonNull
    public AdStrategyConfig getAdConfig() {
        return adConfig;
    }

    @Override
    public int compareTo(Object o) {
        return compareStrategies((BaseAdStrategy) o);
    }

    public int getProviderKind() {
        return providerKind;
    }

    public int getSourceType() {
        return sourceType;
    }
}
