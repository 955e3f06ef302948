/*
 * Lazily created singleton that wraps BookFilterApi. Each method calls the matching endpoint and
 * unwraps the DataPackage with getDataOrThrow, so callers receive plain data or an error. Reward
 * claims pass through message, which turns a missing message into an empty string. The video
 * completion report has no wrapper here and is reached through getApi.
 */
package com.ll.fishreader.model.remote;

import com.ll.fishreader.bookstore.data.bean.CategoryListBean;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.TimeRange;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;

import java.util.List;

import io.reactivex.Single;

/**
 * Filtered book lists, the splash recommendation and the reading rewards. A failure answer
 * arrives as an ApiException with the server's code (1: already claimed).
 */
public class BookFilterRepository {
    /**
     * Only read and written inside the synchronized getInstance, so one instance and one Retrofit
     * service are created.
     */
    private static BookFilterRepository sInstance;

    private final BookFilterApi mApi;

    private BookFilterRepository() {
        mApi = ApiClient.getInstance().createService(BookFilterApi.class);
    }

    public static synchronized BookFilterRepository getInstance() {
        if (sInstance == null) {
            sInstance = new BookFilterRepository();
        }
        return sInstance;
    }

    /**
     * The raw service, for calls this class does not wrap, such as reportRewardComplete.
     */
    public BookFilterApi getApi() {
        return mApi;
    }

    /** The book the splash shows; its recommendImage is "" when it has none. */
    public Single<CollBookBean> getRecommendBook() {
        return mApi.getRecommendBook().map(DataPackage::getDataOrThrow);
    }

    /** One page of a category's books; the null filters are left out of the request. */
    public Single<List<BookItem>> filterBooks(String gender, String type, String categoryId,
                                              String subCategoryId, Integer status,
                                              Integer wordCount, int start, int limit) {
        // Unwraps the envelope first, then takes the page's list out of CategoryListBean.
        return mApi.filterBooks(gender, type, categoryId, subCategoryId, status, wordCount, start, limit)
                .map(DataPackage::getDataOrThrow)
                .map(CategoryListBean::getList);
    }

    public Single<String> claimLoginReward() {
        return mApi.claimLoginReward().map(BookFilterRepository::message);
    }

    public Single<String> claimAdFreeReward() {
        return mApi.claimAdFreeReward().map(BookFilterRepository::message);
    }

    public Single<String> claimReadGift(String bookId) {
        return mApi.claimReadGift(bookId).map(BookFilterRepository::message);
    }

    public Single<String> claimReadCoin(String bookId, int seconds) {
        return mApi.claimReadCoin(bookId, seconds).map(BookFilterRepository::message);
    }

    /** The current ad-free span. */
    public Single<TimeRange> getTimeRanges() {
        return mApi.getTimeRanges().map(DataPackage::getDataOrThrow);
    }

    /**
     * getDataOrThrow runs first; a successful reply with no message then yields "" instead of
     * null, so subscribers can show the result without a check.
     */
    private static String message(DataPackage<String> p) {
        String msg = p.getDataOrThrow();
        return msg == null ? "" : msg;
    }
}
