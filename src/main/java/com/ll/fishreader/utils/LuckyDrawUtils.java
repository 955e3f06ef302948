/*
 * Stores the lucky-draw entry's state in PreferenceUtils: a closed flag string, a JSON array with
 * one claimed flag per tier, and whether the exit reward was shown. Tier state is read and written
 * as a whole: saveClaimedTier parses getClaimedTiers, sets one entry and writes the full array
 * back.
 */
package com.ll.fishreader.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved state of the reader's lucky-draw entry: closed flag, claimed tiers, exit reward.
 */
public class LuckyDrawUtils {
    private static final String KEY_CLOSED = "lucky_draw_closed_flag";
    private static final String KEY_TIERS = "lucky_draw_claimed_tiers";
    private static final String KEY_EXIT_REWARD = "lucky_draw_exit_reward_shown";
    private static final int TIER_COUNT = 3;

    /** The entry shows until the user closes it. */
    public static boolean isLuckyDrawEnabled() {
        // getString yields "" for an absent key, so the entry stays enabled until a non-empty flag
        // has been saved.
        return "".equals(PreferenceUtils.getInstance().getString(KEY_CLOSED));
    }

    public static void saveClosedFlag(String flag) {
        PreferenceUtils.getInstance().putString(KEY_CLOSED, flag);
    }

    /** JSON list of {"claimed": boolean}, one per tier. */
    public static String getClaimedTiers() {
        String tiers = PreferenceUtils.getInstance().getString(KEY_TIERS);
        // With nothing stored, a fresh array of TIER_COUNT unclaimed entries is built. It is not
        // saved until a tier is claimed.
        if ("".equals(tiers)) {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < TIER_COUNT; i++) {
                    array.put(new JSONObject().put("claimed", false));
                }
            } catch (JSONException ignored) {
            }
            tiers = array.toString();
        }
        return tiers;
    }

    /** Marks the tier (its index as a decimal string) claimed. */
    public static void saveClaimedTier(String level) {
        try {
            // Starts from the stored array, or the default one, so earlier claims are kept.
            JSONArray array = new JSONArray(getClaimedTiers());
            // "1" marks the second entry. An index past the array, such as "3", throws
            // JSONException, and a non-number throws NumberFormatException; both are swallowed, so
            // nothing is saved.
            array.getJSONObject(Integer.parseInt(level)).put("claimed", true);
            PreferenceUtils.getInstance().putString(KEY_TIERS, array.toString());
        } catch (JSONException | NumberFormatException ignored) {
        }
    }

    public static boolean isExitRewardShown() {
        return PreferenceUtils.getInstance().getBoolean(KEY_EXIT_REWARD, false);
    }

    public static void setExitRewardShown(boolean shown) {
        PreferenceUtils.getInstance().putBoolean(KEY_EXIT_REWARD, shown);
    }
}
