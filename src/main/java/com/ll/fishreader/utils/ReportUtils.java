package com.ll.fishreader.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts named report events. Counting only: the counts stay in this process (no statistics
 * service), readable through {@link #getCount(String)} and {@link #sLastParams}.
 */
public class ReportUtils {
    /** Activity/fragment class name to page name, for pages without getCurPageName(). */
    public static final Map<String, String> sPageMap = new HashMap<>();
    public static String sCurrPage = "";
    public static String sLastPage = "";
    /** Title of the book store tab shown last. */
    public static String sCurrentBookStoreCategory = "";

    /** Event key to the number of times it was counted. */
    public static final Map<String, Integer> sCountMap = new HashMap<>();
    /** Event key to the parameters of its last count. */
    public static final Map<String, Map<String, String>> sLastParams = new HashMap<>();

    public static void init(Context context) {
    }

    public static synchronized void count(Context context, String key, HashMap<String, String> params) {
        Integer n = sCountMap.get(key);
        sCountMap.put(key, n == null ? 1 : n + 1);
        sLastParams.put(key, params == null ? new HashMap<String, String>() : new HashMap<>(params));
    }

    public static void count(Context context, String key, String attrKey, String attrValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put(attrKey, attrValue);
        count(context, key, params);
    }

    /** Events reported from web pages; counted like the others. */
    public static void countForWebView(Context context, String key, HashMap<String, String> params) {
        count(context, key, params);
    }

    public static synchronized int getCount(String key) {
        Integer n = sCountMap.get(key);
        return n == null ? 0 : n;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
