/*
 * Fetches the book store's sort tags. A lazily created singleton owns a Retrofit service from
 * ApiClient, and getBookSortPackage unwraps the DataPackage envelope with getDataOrThrow.
 */
package com.ll.fishreader.bookstore.model.remote;

import com.ll.fishreader.model.bean.packages.BookSortPackage;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;

import io.reactivex.Single;
import retrofit2.http.GET;

/**
 * Interest tags of the book store: GET /Book/sortTags, {"data":{"maleTags":[...],"femaleTags":[...]}}.
 */
public class BookStoreRepository {
    private static BookStoreRepository instance;

    private final SortTagApi api = ApiClient.getInstance().create(SortTagApi.class);

    private BookStoreRepository() {
    }

    public static BookStoreRepository getInstance() {
        if (instance == null) {
            instance = new BookStoreRepository();
        }
        return instance;
    }

    public Single<BookSortPackage> getBookSortPackage() {
        // Nothing is scheduled here; the caller picks the threads when subscribing.
        return api.getSortTags().map(DataPackage::getDataOrThrow);
    }

    interface SortTagApi {
        @GET("/Book/sortTags")
        Single<DataPackage<BookSortPackage>> getSortTags();
    }
}
