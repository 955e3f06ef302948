/*
 * A WebView with the three usual constructors, so it can be created in code, as WebPageView does,
 * or inflated from a layout.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 搜索广告使用的 WebView
 */
public class CommonWebView extends WebView {
    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
