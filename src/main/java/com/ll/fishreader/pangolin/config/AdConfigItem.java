/*
 * Holds one ad rule as Gson reads it, from the server or from the local cache, and exposes it
 * through read-only getters. A field whose key is absent keeps its initial value, because Gson
 * builds the object through the implicit no-argument constructor. So a missing ad_id leaves
 * strategyType at -1, a missing play_interval leaves 1, and a missing day_show_times leaves -1,
 * which isNoDailyLimit reads as unlimited.
 */
package com.ll.fishreader.pangolin.config;

import android.support.annotation.Dimension;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一条广告配置，字段名与 /Index/getAdsRuleConfig 返回的一致，也按此缓存到本地
 */
public class AdConfigItem {
    /**
     * 0 聚合, 1 穿山甲信息流, 3 搜索, 5 横幅
     */
    @SerializedName("ad_id")
    private int strategyType = -1;
    /**
     * SDK slot ids bound to the provider.
     */
    @Nullable
    @SerializedName("pos_ids")
    private List<String> keywords;
    /**
     * Page positions: "1" ad-only page, "2" in-page ad; null means any.
     */
    @Nullable
    @SerializedName("show_pos_type")
    private List<String> tags;
    @Dimension
    @SerializedName("max_ad_height")
    private int adHeight;
    @SerializedName("ratio")
    private double ratio;
    @SerializedName("position")
    private int position;
    @SerializedName("play_interval")
    private int maxPlayInterval = 1;
    /**
     * -1 means no daily limit.
     */
    @SerializedName("day_show_times")
    private int dailyLimit = -1;
    @SerializedName("priority")
    private int sortOrder;
    @SerializedName("highly_priority")
    private int pinned;
    @SerializedName("irrigation_times")
    private int irrigationTimes;

    public int getStrategyType() {
        return strategyType;
    }

    /**
     * The joined page positions, e.g. "12"; "null" when any position is allowed.
     */
    public String getId() {
        // An empty tags list gives the empty string, not "null", so only a missing or null
        // show_pos_type means any position.
        if (tags == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        // Tags are joined in list order with no separator, e.g. ["2", "1"] gives "21".
        for (String tag : tags) {
            builder.append(tag);
        }
        return builder.toString();
    }

    @Nullable
    public List<String> getKeywords() {
        return keywords;
    }

    @Nullable
    public List<String> getTags() {
        return tags;
    }

    @Dimension
    public int getAdHeight() {
        return adHeight;
    }

    public double getRatio() {
        return ratio;
    }

    public int getPosition() {
        return position;
    }

    public boolean isNoDailyLimit() {
        // Only the exact value -1 counts as unlimited; any other value, negative ones included, is
        // a limit that getDailyLimit returns.
        return dailyLimit == -1;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getMaxPlayInterval() {
        return maxPlayInterval;
    }

    public boolean isPinned() {
        // Any non-zero highly_priority counts as pinned, e.g. 2 as well as 1.
        return pinned != 0;
    }

    public int getIrrigationTimes() {
        return irrigationTimes;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
