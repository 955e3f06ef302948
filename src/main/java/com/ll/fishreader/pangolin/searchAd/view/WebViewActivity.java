/*
 * Shows a single URL full screen in a white WebPageView. Callers launch it through start, which
 * passes the URL as the KEY_URL extra.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

public class WebViewActivity extends Activity {

    private WebPageView webView;
    public static final String URL_KEY = "KEY_URL";

    public static void start(Context context, String url) {
        Intent intent = new Intent();
        // NEW_TASK lets start be called with a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebPageView(this);
        setContentView(webView);
        webView.setBackgroundColor(Color.WHITE);

        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is loaded; if the key is missing, getString returns null and that
        // null is passed to loadPage.
        if (bundle != null) {
            String url = bundle.getString(URL_KEY);
            webView.loadPage(url);
        }
    }
}
