/*
 * Limits how often reward videos may be watched per day. For each key, the count is stored in
 * preferences as JSON with a date and a watch_count. A check either only reads that record or, for
 * a click, also counts one more watch, and the counter restarts on a new local date. Subclasses
 * supply the ReadConfig whose daily limit applies.
 */
package com.ll.fishreader.widget.page.templates;

import android.text.TextUtils;

import com.ll.fishreader.reader.config.bean.ReadConfig;
import com.ll.fishreader.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RewardTemplate extends AdTemplate {
    private static final String WATCH_COUNT_KEY_PREFIX = "reward_video_watch_count";
    public static final String ADD_COIN_KEY = "_add_coin";
    public static final String ADD_FREE_AD_TIME_KEY = "_add_free_ad_time";

    /**
     * The formatter is created lazily and shared; it is only used inside the static synchronized
     * checkLimitFor, so it never formats concurrently.
     */
    private static SimpleDateFormat dateFormat;

    protected abstract ReadConfig getReadConfig();

    protected synchronized boolean checkDailyLimit(String key, boolean clickAction){
        return checkLimitFor(getReadConfig(), key, clickAction);
    }

    // Returns true when today's watch limit is reached; a click counts one more watch
    public static synchronized boolean checkLimitFor(ReadConfig readConfig, String key, boolean clickAction) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        String today = dateFormat.format(new Date());

        String watchCountKey = WATCH_COUNT_KEY_PREFIX + key;
        JSONObject jsonObject;
        String watchCountJson = PreferenceUtils.getInstance().getString(watchCountKey);
        try {
            if (!TextUtils.isEmpty(watchCountJson)) {
                jsonObject = new JSONObject(watchCountJson);
                // A record from an earlier day counts as a fresh start: a click rewrites it with
                // today's date and a count of 1.
                if (today.equals((String) jsonObject.get("date"))) {
                    int watchCount = (Integer) jsonObject.get("watch_count");
                    // Without a config the limit is 5. For example, with 4 watches stored today, a
                    // click writes 5 and returns false, and the next check returns true.
                    int maxWatchCount = readConfig != null ? readConfig.getDailyLimit() : 5;
                    if (watchCount >= maxWatchCount) {
                        return true;
                    }
                    if (clickAction) {
                        jsonObject.put("watch_count", watchCount + 1);
                        PreferenceUtils.getInstance().putString(watchCountKey, jsonObject.toString());
                    }
                } else {
                    if (clickAction) {
                        jsonObject.put("watch_count", 1);
                        jsonObject.put("date", today);
                        PreferenceUtils.getInstance().putString(watchCountKey, jsonObject.toString());
                    }
                }
            } else {
                // With no stored record, a read-only check writes nothing and returns false.
                if (clickAction) {
                    jsonObject = new JSONObject();
                    jsonObject.put("watch_count", 1);
                    jsonObject.put("date", today);
                    PreferenceUtils.getInstance().putString(watchCountKey, jsonObject.toString());
                }
            }
        } catch (JSONException e) {
            // A malformed record is logged and the method falls through to false, so the limit
            // counts as not reached.
            e.printStackTrace();
        }
        return false;
    }

}
