// Stand-in for the social share SDKs: opens the system share sheet.
package com.ll.fishreader.utils;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Sharing. Stand-in for the social share SDKs: every form opens the system share sheet with the
 * content's title and shareUrl.
 */
public class ShareUtils {
    public static final String SHARE_BOOK_URL = UrlConstants.getBookShareUrl();
    public static final String BOOK_SHARE_URL = SHARE_BOOK_URL;

    public static Completable shareWebPage(Activity activity, JSONObject content) {
        return Completable.fromAction(() -> {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, content.optString("title"))
                    .putExtra(Intent.EXTRA_TEXT, content.optString("title") + " " + content.optString("shareUrl"));
            activity.startActivity(Intent.createChooser(intent, content.optString("title")));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public static Completable shareBook(Activity activity, JSONObject content) { return shareWebPage(activity, content); }

    public static Completable shareVipActivity(Activity activity, JSONObject content) { return shareWebPage(activity, content); }

    public static Completable shareMiniProgram(Activity activity, JSONObject content) { return shareWebPage(activity, content); }
}
