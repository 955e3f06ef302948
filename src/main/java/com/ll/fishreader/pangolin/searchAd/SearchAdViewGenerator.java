/*
 * Caches search-result ads for one loader, and construction starts the first load. loadAds fetches
 * ads from SearchAdHolder on an IO thread and adds them to the cache on the main thread.
 * createView turns the next cached ad into a bound SearchAdView. Empty results and load errors
 * call notifyWaiters instead of adding, and load errors and empty takes are reported as ggtcsn
 * events under the current book id. A status-event bus subscription is kept alongside the load
 * subscriptions, and release disposes both and empties the cache.
 */
package com.ll.fishreader.pangolin.searchAd;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ll.fishreader.pangolin.sdk.AdRefreshEvent;
import com.ll.fishreader.pangolin.AdCache;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.templates.RewardTemplate;
import com.ll.fishreader.pangolin.searchAd.data.SearchAdHolder;
import com.ll.fishreader.pangolin.searchAd.view.SearchAdView;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.webview.event.StatusEvent;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchAdViewGenerator extends AdCache<SearchResultAd> {
    private static final int TYPE_ID = 1;
    private SearchAdHolder holder = new SearchAdHolder();
    /**
     * Set from the page id by SearchResultAdLoader.onAdClicked; used as curpage_id and passed to
     * each new view.
     */
    private String bookId;
    /**
     * Collects load subscriptions so that release can cancel any still running.
     */
    private CompositeDisposable loadDisposable;
    /**
     * Status-event subscription, created at most once between releases.
     */
    private Disposable resultDisposable;
    private WeakReference<Activity> activityRef;

    @Override
    protected void requestLoad(int preloadSize) {
        loadAds(preloadSize);
    }

    SearchAdViewGenerator() {
        super();
        // Loading starts during construction, with countToLoad setting the size.
        requestLoad(countToLoad());
    }

    /**
     * Synchronized so the null-or-disposed checks below and the field writes run for one caller at
     * a time.
     */
    private synchronized void loadAds(final int preloadSize) {
        if (preloadSize <= 0) {
            notifyWaiters();
            return;
        }
        Disposable disposable = holder.load(preloadSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResults, t -> {
                    EventLogger.newEvent("ggtcsn")
                            .put("curpage_id", bookId)
                            .put("attr", "YOUR_SEARCH_AD_ID")
                            .put("ad_type", "qh_search")
                            .put("error_type", "qh_search exception")
                            .report();
                    LogUtil.error("SearchAdViewGenerator", "Failed to load search result AD!", t);
                    notifyWaiters();
                });

        // A disposed CompositeDisposable disposes anything added to it, so after release a new one
        // is made before adding.
        if (loadDisposable == null || loadDisposable.isDisposed()) {
            loadDisposable = new CompositeDisposable();
        }

        loadDisposable.add(disposable);


        // Created on the first load with a positive size and kept until release.
        if (resultDisposable == null || resultDisposable.isDisposed()) {
            resultDisposable = RxBus.getInstance().observeType(StatusEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SearchAdViewGenerator::onFreeAdEvent);
        }
    }

    /**
     * Static, so the bus subscription holds no reference to this generator. It posts an
     * AdRefreshEvent with source and type 3 only when the event has status 0 and code 999 and
     * RewardTemplate.checkLimitFor returns false.
     */
    private static void onFreeAdEvent(StatusEvent event) throws Exception {
        if (event.getStatus() == 0 && event.getCode() == 999 &&
                !RewardTemplate.checkLimitFor(ReaderManager.getInstance().getFreeAdRewardConfig(),
                        "_add_free_ad_time", true)) {
            AdRefreshEvent adRefreshEvent = new AdRefreshEvent();
            adRefreshEvent.setSource(3);
            adRefreshEvent.setType(3);
            RxBus.getInstance().post(adRefreshEvent);
        }
    }

    private void onResults(List<SearchResultAd> results) throws Exception {
        if (results != null && results.size() > 0) {
            addAll(results);
        } else {
            notifyWaiters();
        }
    }

    /**
     * Takes one ad and returns a new SearchAdView bound with pendingFlag, the activity reference
     * and the book id. When the cache is empty, it reports a nodata event and returns null.
     */
    View createView(Context context, Boolean pendingFlag) {
        SearchAdView ret = null;
        SearchResultAd nextAd = nextAd();
        if (nextAd != null) {
            ret = new SearchAdView(context);
            ret.bind(nextAd, pendingFlag);
            ret.setActivityRef(activityRef);
            ret.setBookId(bookId);
        } else {
            EventLogger.newEvent("ggtcsn")
                    .put("curpage_id", bookId)
                    .put("attr", "YOUR_SEARCH_AD_ID")
                    .put("ad_type", "qh_search")
                    .put("error_type", "nodata")
                    .report();
        }
        return ret;
    }

    protected void releaseAd(@NonNull SearchResultAd ad) {
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    protected void onAdDropped(@NonNull SearchResultAd ad) {
        // Dropped ads go to releaseAd, which does nothing here.
        releaseAd(ad);
    }

    @Override
    public int capacity() {
        // Holds one ad at a time.
        return 1;
    }

    /**
     * Both disposable fields are nulled so that a later loadAds builds new ones.
     */
    public void release() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        if (resultDisposable != null) {
            resultDisposable.dispose();
            resultDisposable = null;
        }
        releaseAll();
    }
}
