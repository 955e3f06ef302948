/*
 * Start-up hook for the in-app web view.
 */
package com.ll.fishreader.webview;

import android.content.Context;

/**
 * Start-up hook of the in-app web view. The WebView loads on first use, so nothing is prepared
 * ahead; the callback, if any, is told at once.
 */
public class WebViewInitializer {

    public interface Callback {
        void onInitialized();
    }

    public static void init(Context context, Callback callback) {
        // A null callback is allowed; otherwise it is called at once on the caller's thread,
        // before init returns.
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
