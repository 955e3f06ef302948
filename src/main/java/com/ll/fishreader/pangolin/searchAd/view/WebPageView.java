/*
 * A frame holding one CommonWebView that fills it; the web view is made in the constructor, so it
 * exists before any loadPage call hands it a url.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 整页网页视图
 */
public class WebPageView extends FrameLayout {
    private final CommonWebView webView;

    public WebPageView(Context context) {
        super(context);
        webView = new CommonWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }
}
