/*
 * Turns a notification link into its entry source and counts notification events.
 */
package com.ll.fishreader.push.service;

import android.net.Uri;
import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * Counts notification events and gives the "re" (entry source) of a notification link.
 */
public class NotificationEventService {
    /** Entry source of the reading-card notification. */
    private static final String DEFAULT_RE = "4";

    /** The "re" query value of the url, or the notification's own source when it has none. */
    public static String buildRe(String url) {
        // A null or empty url, a missing re parameter or an empty re value all give DEFAULT_RE; a
        // url whose query is re=7 gives "7".
        String re = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("re");
        return TextUtils.isEmpty(re) ? DEFAULT_RE : re;
    }

    public static void report(String action, String from, int type, String title) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("type", String.valueOf(type));
        params.put("attr", title);
        // E.g. action "click" is counted as "notification_all_0_click" with from, type and attr.
        ReportUtils.count(App.getContext(), "notification_all_0_" + action, params);
    }
}
