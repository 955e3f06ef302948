/*
 * Dispatches string URLs inside the app, choosing by prefix. webview@ and bare http(s) URLs open
 * the in-app web view, and browser@ hands the URL to an external ACTION_VIEW. intent@ and
 * deeplink@ parse an intent URI, and function@ runs a named in-app action written as
 * action?key=value&key=value. stripQuery extracts the action and parseQuery the parameters, which
 * handleFunction passes to the matching helper. Launch failures are logged or ignored, and
 * unrecognized prefixes or actions do nothing.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.pangolin.AdManager;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.PreferenceChoiceActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UrlRouter {

    public static final String ACTION_TT_REWARD_VIDEO_AD = "TTRewardVideoAd";
    public static final String ACTION_TT_REWARD_VIDEO_AD_FREE = "TTRewardVideoAdFree";
    public static final String ACTION_GOTO_BOOK_SHELF = "gotoBookShelf";
    public static final String ACTION_GOTO_BOOK_STORE = "gotoBookStore";
    public static final String ACTION_OBTAIN_NEW_USER_GIFT = "obtainNewUsersGift";

    /**
     * Only the presence of a key matters, since register stores true and adding an existing key
     * changes nothing.
     */
    private static HashMap<String, Boolean> registeredKeys = new HashMap<>();

    private static final String PREFIX_WEBVIEW = "webview@";
    private static final String PREFIX_BROWSER = "browser@";
    private static final String PREFIX_FUNCTION = "function@";
    private static final String PREFIX_INTENT = "intent@";
    private static final String PREFIX_DEEPLINK = "deeplink@";
    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";

    private static final String ACTION_GOTO_BOOK_DETAIL = "gotoBookDetail";
    private static final String ACTION_GOTO_READ_BOOK = "gotoReadBook";
    private static final String ACTION_GOTO_MODULATION_DISPLAY_MORE = "gotoModulationDisplayMore";
    private static final String ACTION_GOTO_PREFERENCE_CONFIG = "gotoPreferenceConfig";

    public static void register(String key) {
        if (!registeredKeys.containsKey(key)) {
            registeredKeys.put(key, true);
        }
    }

    public static void unregister(String key) {
        registeredKeys.remove(key);
    }

    public static void route(Context context, String url, Object param) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith(PREFIX_WEBVIEW)) {
            //webview@url
            url = url.substring(PREFIX_WEBVIEW.length());
        } else if (url.startsWith(PREFIX_BROWSER)) {
            //browser@url
            openBrowser(context, url.substring(PREFIX_BROWSER.length()));
            return;
        } else if (url.startsWith(PREFIX_FUNCTION)) {
            //function@ function_and_params
            handleFunction(context, url.substring(PREFIX_FUNCTION.length()), param);
            return;
        } else if (url.startsWith(PREFIX_INTENT)) {
            //intent@ intent-uri,如系统短信：intent@sms://...
            openIntentUri(context, url.substring(PREFIX_INTENT.length()));
            return;
        } else if (url.startsWith(PREFIX_DEEPLINK)) {
            //deeplink@ deeplink
            openDeepLink(context, url.substring(PREFIX_DEEPLINK.length()));
            return;
        } else if (!url.startsWith(PREFIX_HTTP) && !url.startsWith(PREFIX_HTTPS)) {
            // 其它类型目前不支持
            return;
        }

        openWebView(context, url);
    }

    private static void openWebView(Context context, String url) {
        FishReaderWebViewActivity.start(context, url);
    }

    private static void openBrowser(Context context, String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // If no installed app handles the URI, the exception is logged instead of crashing the
        // caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Malformed URIs (URISyntaxException) and the absence of a handler are both swallowed here.
     */
    private static void openIntentUri(Context context, String url) {
        try {
            Intent intent = parseExternalIntent(url);
            context.startActivity(intent);
        } catch (Exception e) {
            //ignore it
        }
    }

    private static void openDeepLink(Context context, String url) {
        try {
            Intent intent = parseExternalIntent(url);
            context.startActivity(intent);
        } catch (Exception e) {
            //ignore it
        }
    }

    /**
     * Narrows an intent URI to what a browser link may do. It adds the BROWSABLE category and
     * clears the explicit component and selector, so the target is resolved by action, data and
     * category. It also strips the URI-permission grant flags, so the launched app receives no
     * read or write grant from this app.
     */
    private static Intent parseExternalIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, 0);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * Most actions are matched case-sensitively, but gotoBookDetail and gotoPreferenceConfig
     * ignore case. For example, "gotoBookDetail?book_id=42" yields action "gotoBookDetail" and
     * query {book_id=42}, which opens the detail of "42". TTRewardVideoAd and TTRewardVideoAdFree
     * differ only in the needAd flag.
     */
    private static void handleFunction(Context context, String function, Object param) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        String action = stripQuery(function);
        Map<String, String> query = parseQuery(function);
        if (ACTION_OBTAIN_NEW_USER_GIFT.equals(action)) {
            gotoNewUserGift(context, function, param);
            return;
        } else if (ACTION_TT_REWARD_VIDEO_AD.equals(action)) {
            showRewardVideoAd(context, true);
        } else if (ACTION_TT_REWARD_VIDEO_AD_FREE.equals(action)) {
            showRewardVideoAd(context, false);
        } else if (ACTION_GOTO_BOOK_STORE.equals(action)) {
            gotoBookStore(context);
        } else if (ACTION_GOTO_BOOK_SHELF.equals(action)) {
            gotoBookShelf(context);
        } else if (ACTION_GOTO_BOOK_DETAIL.equalsIgnoreCase(action)) {
            gotoBookDetail(context, query);
        } else if (ACTION_GOTO_READ_BOOK.equals(action)) {
            gotoReadBook(context, query);
        } else if (ACTION_GOTO_MODULATION_DISPLAY_MORE.equals(action)) {
            openDisplayMore(context, query, param);
        } else if (ACTION_GOTO_PREFERENCE_CONFIG.equalsIgnoreCase(action)) {
            startPreferenceChoice(context, query);
        }
    }

    /**
     * Every query pair is passed through unchanged as a String extra.
     */
    private static void startPreferenceChoice(Context context, Map<String, String> query) {
        Intent intent = new Intent(context.getApplicationContext(),
                PreferenceChoiceActivity.class);
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    /**
     * The three MainActivity routes differ only in the extra_goto value: new_user_gift_dialog,
     * page_bookstore or page_bookshelf.
     */
    private static void gotoNewUserGift(Context context, String function, Object param) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra("extra_goto", "new_user_gift_dialog");
        context.startActivity(intent);
    }

    private static void gotoBookStore(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra("extra_goto", "page_bookstore");
        context.startActivity(intent);
    }

    private static void gotoBookShelf(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra("extra_goto", "page_bookshelf");
        context.startActivity(intent);
    }

    /**
     * Without a book_id parameter nothing happens.
     */
    private static void gotoBookDetail(Context context, Map<String, String> query) {
        if (query == null || !query.containsKey("book_id")) {
            return;
        }
        BookDetailActivity.start(context, query.get("book_id"));
    }

    /**
     * Book info is fetched on the io scheduler and delivered on the main thread. The reader is
     * then opened with App.getContext() rather than the caller's context. Errors are only logged,
     * and a missing book_id does nothing.
     */
    private static void gotoReadBook(Context context, Map<String, String> query) {
        if (query == null || !query.containsKey("book_id")) {
            return;
        }
        String bookId = query.get("book_id");
        BookDetailRepository.getInstance().getBookInfo(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Book>) book -> openReadBook(book),
                        (Consumer<Throwable>) throwable -> logError(throwable));
    }

    private static void logError(Throwable throwable) throws Exception {
        LogUtil.e(throwable);
    }

    private static void openReadBook(Book book) throws Exception {
        ReadActivity.start(App.getContext(), book.getCollBook(), false);
    }

    @Nullable
    public static Map<String, String> parseQuery(String functionUri) {
        if (TextUtils.isEmpty(functionUri)) {
            return null;
        }
        int index = functionUri.indexOf("?");
        if (index <= 0 || (index + 1) >= functionUri.length()) {
            return null;
        }

        String queryString = functionUri.substring(index + 1);

        try {
            String[] keyValues = queryString.split("&");
            HashMap<String, String> query = new HashMap<>(keyValues.length);
            for (String keyValue : keyValues) {
                String[] split = keyValue.split("=");
                query.put(split[0], split[1]);
            }
            return query;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * When use_local is a positive integer and param is an ArrayList, the list view is opened with
     * local data only if the list is non-empty and its first item is a Book. In every other
     * ArrayList case it returns without opening anything. Otherwise the list is opened from the
     * query's source and title. This includes a missing or non-positive use_local, a non-numeric
     * use_local (the NumberFormatException is printed), and a param that is not an ArrayList.
     */
    private static void openDisplayMore(Context context, @Nullable Map<String, String> query, Object param) {
        if (query == null) {
            return;
        }

        String useLocalStr = query.get("use_local");
        if (!TextUtils.isEmpty(useLocalStr)) {
            try {
                if (Integer.parseInt(useLocalStr) > 0) {
                    //use local data
                    if (param instanceof ArrayList) {
                        if (((ArrayList<?>) param).size() != 0 && ((ArrayList<?>) param).get(0) instanceof Book) {
                            DisplayMoreListActivity.startActivityWithLocalData(context,
                                    (ArrayList<Book>) param, query.get("title"));
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DisplayMoreListActivity.startActivity(context, query.get("source"), query.get("title"));
    }

    /**
     * A non-Activity context drops the request. The literal 2 and needAd are passed to AdManager
     * unchanged.
     */
    private static void showRewardVideoAd(Context context, boolean needAd) {

        if (context instanceof Activity) {
            AdManager.getInstance().showAd((Activity) context, 2, needAd);
        }
    }

    /**
     * Returns the text before the first '?', so "gotoBookStore?x=1" becomes "gotoBookStore". With
     * no '?' or a leading '?', the string is returned whole.
     */
    private static String stripQuery(String function) {
        int index = function.indexOf("?");
        if (index > 0) {
            return function.substring(0, index);
        }
        return function;
    }

    /**
     * Unlike parseQuery, this skips each pair that lacks a value instead of failing as a whole.
     * For example, "f?a&b=1" puts only b=1 as an extra.
     */
    private static void putQueryExtras(Intent intent, String function) {
        int index = function.indexOf("?");
        if (index <= 0) {
            return;
        }
        String queryString = function.substring(index + 1);
        String[] keyValues = queryString.split("&");
        if (keyValues.length <= 0) {
            return;
        }
        for (int i = 0; i < keyValues.length; i++) {
            String[] split = keyValues[i].split("=");
            if (split.length >= 2) {
                intent.putExtra(split[0], split[1]);
            }
        }
    }
}
