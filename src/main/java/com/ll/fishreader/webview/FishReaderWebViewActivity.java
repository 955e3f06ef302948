/*
 * Hosts one web page in a WebView whose address comes from the "url" extra, with a title bar, a
 * progress bar and a back button. start builds the launching intent; onCreate wires the views,
 * enables JavaScript and DOM storage, and loads the address. The title bar shows the page's own
 * title, and the progress bar hides once loading reaches 100. Back steps through the page history
 * before it closes the activity. onDestroy releases the WebView.
 */
package com.ll.fishreader.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ll.fishreader.R;

/**
 * Shows one web page of the app (extra "url") with a title bar and a back button.
 */
public class FishReaderWebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private ProgressBar mProgress;
    private TextView mTitle;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FishReaderWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity requires NEW_TASK; without
        // it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fishreader_webview);
        mWebView = findViewById(R.id.webview_content);
        mProgress = findViewById(R.id.webview_progress);
        mTitle = findViewById(R.id.webview_title);
        // The on-screen back button follows the same history rules as the system back key.
        findViewById(R.id.webview_back).setOnClickListener(v -> onBackPressed());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links open inside this view instead of being passed to another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                // Stays visible below 100 and is hidden once loading is complete.
                mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });
        loadUrl(getIntent());
    }

    private void loadUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing or empty extra loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; the activity closes only when no earlier page
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes tearing down, releasing its
        // resources.
        mWebView.destroy();
        super.onDestroy();
    }
}
