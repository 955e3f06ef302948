/*
 * Receives named counting events with string parameters and writes them through LogUtil.d under
 * the tag "ReportUtils", so they appear only while LogUtil.DEBUG is true. The overloads all end in
 * count(context, key, params). init and the activity and fragment resume and pause hooks have
 * empty bodies. The static fields are public and can be read or set by any caller.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts named report events. No statistics service is linked, so an event is only written to
 * the debug log.
 */
public class ReportUtils {
    /** Activity/fragment class name to page name, for pages without getCurPageName(). */
    public static final Map<String, String> sPageMap = new HashMap<>();
    public static String sCurrPage = "";
    public static String sLastPage = "";
    /** Title of the book store tab shown last. */
    public static String sCurrentBookStoreCategory = "";

    public static void init(Context context) {
    }

    public static void count(Context context, String key, HashMap<String, String> params) {
        // The context is not used; the message is the key followed by the map's toString.
        LogUtil.d("ReportUtils", key + " " + params);
    }

    public static void count(Context context, String key, String attrKey, String attrValue) {
        // Wraps a single attribute pair in a one-entry map so it follows the same path as the map
        // overload.
        HashMap<String, String> params = new HashMap<>();
        params.put(attrKey, attrValue);
        count(context, key, params);
    }

    /** Events reported from web pages; counted like the others. */
    public static void countForWebView(Context context, String key, HashMap<String, String> params) {
        count(context, key, params);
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
