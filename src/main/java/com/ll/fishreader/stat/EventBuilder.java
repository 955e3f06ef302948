/*
 * Collects an event name, an action, an optional page and string parameters, then counts them once
 * report, send or track runs. The page is read when the key is built, so an unset or empty page
 * takes whatever ReportUtils.sCurrPage holds at report time. The many alias methods all end in
 * setPage, put, putInt or report.
 */
package com.ll.fishreader.stat;

import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * Builds one report event and counts it with {@link ReportUtils#count} under the key
 * "&lt;page&gt;_&lt;event&gt;_0_&lt;action&gt;". The page defaults to {@link ReportUtils#sCurrPage}.
 * Several names of the setters and of the final call are kept for the callers that use them.
 */
public class EventBuilder {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_SHOW = "show";

    private final String mEvent;
    private final String mAction;
    private String mPage;
    private final HashMap<String, String> mParams = new HashMap<>();

    /**
     * Package-private: outside callers get builders only from click, show, create or newEvent.
     */
    EventBuilder(String event, String action) {
        mEvent = event;
        mAction = action;
    }

    public static EventBuilder click(String event) { return new EventBuilder(event, ACTION_CLICK); }

    public static EventBuilder show(String event) { return new EventBuilder(event, ACTION_SHOW); }

    /** An exposure (show) event. */
    public static EventBuilder create(String event) { return show(event); }

    public static EventBuilder newEvent(String event) { return show(event); }

    /** Sets the page of the event and reports it. */
    public static void track(String page, EventBuilder builder) { builder.setPage(page).report(); }

    /**
     * Same as track: the page given here replaces any page set earlier on the builder.
     */
    public static void report(String page, EventBuilder builder) { track(page, builder); }

    /** Page life-cycle hooks; nothing is kept per page. */
    public static void onPagePause(String page) {
    }

    public static void onPageDestroy(String page) {
    }

    public EventBuilder setPage(String page) {
        mPage = page;
        return this;
    }

    public EventBuilder page(String page) { return setPage(page); }

    public EventBuilder pageName(String page) { return setPage(page); }

    public EventBuilder module(String page) { return setPage(page); }

    /**
     * Despite the name, the argument is stored as the page, like page, pageName and module.
     */
    public EventBuilder setType(String page) { return setPage(page); }

    public EventBuilder put(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public EventBuilder putString(String key, String value) { return put(key, value); }

    public EventBuilder param(String key, String value) { return put(key, value); }

    public EventBuilder putParam(String key, String value) { return put(key, value); }

    public EventBuilder addParam(String key, String value) { return put(key, value); }

    /**
     * Stores the number as decimal text, e.g. putInt("pos", 3) puts "3".
     */
    public EventBuilder putInt(String key, int value) { return put(key, String.valueOf(value)); }

    public EventBuilder paramInt(String key, int value) { return putInt(key, value); }

    public EventBuilder addIntParam(String key, int value) { return putInt(key, value); }

    public EventBuilder putExtra(String key, int value) { return putInt(key, value); }

    public EventBuilder putExtraParam(String key, int value) { return putInt(key, value); }

    public String getKey() {
        // E.g. page "reader", event "ad" and a click give "reader_ad_0_click"; with no page set
        // and sCurrPage "home" it is "home_ad_0_click".
        String page = TextUtils.isEmpty(mPage) ? ReportUtils.sCurrPage : mPage;
        return page + "_" + mEvent + "_0_" + mAction;
    }

    public void report() {
        // A copy of the parameters is counted, so later puts on this builder cannot change the map
        // handed over.
        ReportUtils.count(App.getContext(), getKey(), new HashMap<>(mParams));
    }

    public void send() { report(); }

    public void track() { report(); }
}
