package com.ll.fishreader.pangolin.searchAd.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;

import java.lang.ref.WeakReference;

/**
 * 展示一条搜索结果广告
 */
public class SearchAdView extends FrameLayout {
    private SearchResultAd ad;
    private WeakReference<Activity> activityRef;
    private String bookId;

    public SearchAdView(Context context) {
        super(context);
    }

    /**
     * @param pendingFlag whether loading the ad page is deferred; null when never set
     */
    public void bind(SearchResultAd ad, Boolean pendingFlag) {
        this.ad = ad;
        // GAP: search result ad rendering
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void release() {
        ad = null;
        removeAllViews();
    }
}
