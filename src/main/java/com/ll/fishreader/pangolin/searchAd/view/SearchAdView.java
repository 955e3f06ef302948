/*
 * Shows one search result ad. bind inflates the feed layout into this frame, fills the title and
 * description from the ad and hides the button text. release drops the ad and removes the inflated
 * views.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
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
        // The layout is attached to this view, so the findViewById calls below search it.
        View.inflate(getContext(), R.layout.layout_torchad_native_feed_video, this);
        ((TextView) findViewById(R.id.tv_ad_title)).setText(ad.getTitle());
        ((TextView) findViewById(R.id.tv_ad_desc)).setText(ad.getDescription());
        // GONE also frees the space of the button text in the layout.
        findViewById(R.id.tv_ad_btntext).setVisibility(GONE);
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
