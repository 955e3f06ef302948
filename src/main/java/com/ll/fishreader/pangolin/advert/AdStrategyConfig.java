/*
 * Gson-mapped settings for one ad strategy: which provider it uses (adId), which show positions it
 * serves, its daily cap, play interval, priority and rendering limits. AdvertisementManager builds
 * one strategy, plus one loader or template view, from each entry.
 */
package com.ll.fishreader.pangolin.advert;

import android.support.annotation.Nullable;
import android.support.annotation.Dimension;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdStrategyConfig {

    /**
     * These are the adId values; AdvertisementManager also passes the same number to each strategy
     * as its sourceType.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_JUHE = 0;
    public static final int TYPE_CSJ = 1;
    public static final int TYPE_GDT = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_JUHE_VIDEO = 4;

    private static final int DEFAULT_AD_ID = -1;
    private static final int DEFAULT_PLAY_INTERVAL = 1;
    private static final int DEFAULT_PRIORITY = 0;

    // default: null
    @SerializedName("pos_ids")
    @Nullable
    List<String> posIds;
    // default: null
    @SerializedName("show_pos_type")
    List<String> showPosTypes;
    // default: 0
    @Dimension
    @SerializedName("max_ad_height")
    int maxAdHeight;
    // default: 0
    @SerializedName("false_click_count")
    int falseClickCount;

    /**
     * These defaults apply when a JSON key is absent, because the public no-arg constructor lets
     * Gson run the field initializers.
     */
    @SerializedName("ad_id")
    int adId = DEFAULT_AD_ID;
    @SerializedName("play_interval")
    int playInterval = DEFAULT_PLAY_INTERVAL;
    /**
     * A value of -1 disables the daily cap (see isUnlimitedDayShow); any other value is the most
     * shows allowed per calendar day, counted per adId.
     */
    @SerializedName("day_show_times")
    int dayShowTimes = -1;  // equals unlimit times
    @SerializedName("priority")
    int priority = DEFAULT_PRIORITY;
    /**
     * This is read as a flag: any nonzero value makes the strategy highly priority, which sorts it
     * first and exempts it from the play interval.
     */
    @SerializedName("highly_priority")
    int highlyPriority = 0;
    @SerializedName("irrigation_times")
    int irrigationTimes = 0;

    public AdStrategyConfig() {
    }

    public int getAdId() {
        return adId;
    }

    public void setFalseClickCount(int falseClickCount) {
        this.falseClickCount = falseClickCount;
    }

    public boolean isHighlyPriority() {
        return highlyPriority != 0;
    }

    public boolean isUnlimitedDayShow() {
        return dayShowTimes == -1;
    }

    @Nullable
    public List<String> getPosIds() {
        return posIds;
    }

    public int getPlayInterval() {
        return playInterval;
    }

    public int getDayShowTimes() {
        return dayShowTimes;
    }

    public int getPriority() {
        return priority;
    }

    public int getIrrigationTimes() {
        return irrigationTimes;
    }

    public List<String> getShowPosTypes() {
        return showPosTypes;
    }

    @Dimension
    public int getMaxAdHeight() {
        return maxAdHeight;
    }

    public int getFalseClickCount() {
        return falseClickCount;
    }

    /**
     * Joins the show position types with no separator, so ["1", "2"] gives "12" and a null list
     * gives "null"; the result is the suffix of cache keys and request posIds.
     */
    public String getShowPosTypeKey() {
        if (showPosTypes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String posType : showPosTypes) {
            builder.append(posType);
        }
        return builder.toString();
    }
}
