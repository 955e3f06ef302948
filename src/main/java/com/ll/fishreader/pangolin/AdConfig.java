/*
 * Static ad placement settings: a default interval, the current interval and ratio that
 * AdConfigStore.saveGroups overwrites, and the mapping from source numbers to reported names.
 */
package com.ll.fishreader.pangolin;

/**
 * 广告排版参数与广告源名称
 */
public class AdConfig {
    /**
     * 默认每隔多少页插入一个广告
     */
    public static final int AD_INTERVAL = 5;
    /**
     * Stage passed to strategies when asking whether an ad can show; strategies do not read it.
     */
    public static final int AD_TYPE = 1;

    /**
     * 当前的广告间隔页数，由配置分组更新，必须大于 0
     */
    public static int adInterval = AD_INTERVAL;
    /**
     * 广告占页数比例，负值表示按固定间隔排版
     */
    public static double adRatio = -1;

    /**
     * @return the source name reported as attr of the arrange events
     */
    public static String getSourceAttr(int source) {
        // The three SDK sources carry a "source_" prefix; the others are reported by name.
        return source >= 0 && source <= 2 ? "source_" + getName(source) : getName(source);
    }

    /**
     * @return the provider name reported by the replace events
     */
    public static String getName(int source) {
        // Each known source number maps to a fixed name, and any other number, negatives included,
        // reports "unknown". Example: 1 gives "csj" and getSourceAttr(1) gives "source_csj", while
        // 3 stays "qh_search".
        switch (source) {
            case 0: return "juhe";
            case 1: return "csj";
            case 2: return "gdt";
            case 3: return "qh_search";
            case 4: return "juhe_video";
            default: return "unknown";
        }
    }
}
