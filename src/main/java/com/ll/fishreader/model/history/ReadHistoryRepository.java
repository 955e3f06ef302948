/*
 * Lazily creates one shared instance under a lock, and builds the RemoteApi service once in its
 * constructor. syncReadHistory hands back the API's Completable as it is, with no scheduler or
 * error handling added; the caller chooses both.
 */
package com.ll.fishreader.model.history;

import com.ll.fishreader.model.remote.RemoteApi;
import com.ll.fishreader.network.api.ApiClient;

import io.reactivex.Completable;

/**
 * Tells the server which book was read last.
 */
public class ReadHistoryRepository {
    private static ReadHistoryRepository sInstance;

    private final RemoteApi mApi;

    private ReadHistoryRepository() {
        mApi = ApiClient.getInstance().createService(RemoteApi.class);
    }

    public static synchronized ReadHistoryRepository getInstance() {
        if (sInstance == null) {
            sInstance = new ReadHistoryRepository();
        }
        return sInstance;
    }

    public Completable syncReadHistory(String bookId) {
        return mApi.syncReadHistory(bookId);
    }
}
