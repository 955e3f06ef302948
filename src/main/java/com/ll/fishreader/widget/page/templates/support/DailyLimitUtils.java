/*
 * Picks the reward config for one reward kind and asks RewardTemplate whether today's limit is
 * reached for one user and that kind. It passes on whether this call counts a new watch.
 */
package com.ll.fishreader.widget.page.templates.support;

import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.widget.page.templates.RewardTemplate;

/**
 * Daily limits of the reward videos, counted per user.
 */
public class DailyLimitUtils {

    /**
     * @param userKey key of the signed-in user
     * @param key     {@link RewardTemplate#ADD_COIN_KEY} or {@link RewardTemplate#ADD_FREE_AD_TIME_KEY}
     * @param click   true when the user starts a video: counts one more watch
     * @return true if today's limit is reached
     */
    public static boolean isLimitReached(String userKey, String key, boolean click) {
        ReaderManager manager = ReaderManager.getInstance();
        // Any key other than the coin key uses the free-ad config. The count key joins the user
        // key and the kind, so each user has a separate count for each kind.
        return RewardTemplate.checkLimitFor(RewardTemplate.ADD_COIN_KEY.equals(key)
                ? manager.getCoinRewardConfig() : manager.getFreeAdRewardConfig(), userKey + key, click);
    }
}
