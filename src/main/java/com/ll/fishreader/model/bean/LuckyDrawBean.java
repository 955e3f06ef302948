/*
 * Read-only holder that Gson fills from the lucky-draw config. Each Tier pairs a minute mark with
 * the reward's text and animation URL. Any key missing from the JSON leaves its field null, or 0
 * for minutes.
 */
package com.ll.fishreader.model.bean;

import java.util.List;

/**
 * The reading-time lucky draw: its page, icon and reward tiers in ascending minutes.
 */
public class LuckyDrawBean {
    private String linkUrl;
    private String iconUrl;
    private List<Tier> tiers;

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    /**
     * One reward step: reached after minutes of reading.
     */
    public static class Tier {
        private int minutes;
        private String rewardText;
        private String gifUrl;

        /**
         * A reading time in minutes, compared with the time read to find the reached tier.
         */
        public int getMinutes() {
            return minutes;
        }

        public String getRewardText() {
            return rewardText;
        }

        public String getGifUrl() {
            return gifUrl;
        }
    }
}
