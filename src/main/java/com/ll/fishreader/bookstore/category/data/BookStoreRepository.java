/*
 * Wraps the book store endpoints in one lazily created shared instance, which builds the Retrofit
 * service once from ApiClient. fetchBooks turns its paging arguments into query parameters, and
 * fetchCategories unwraps the category payload from its response envelope.
 */
package com.ll.fishreader.bookstore.category.data;

import io.reactivex.Single;

import android.text.TextUtils;

import com.ll.fishreader.bookstore.data.bean.BookListResponse;
import com.ll.fishreader.bookstore.data.bean.CategoryResponse;
import com.ll.fishreader.model.bean.store.BookCategory;
import com.ll.fishreader.network.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class BookStoreRepository {
    private static final String TAG = "b";
    private static final boolean DEBUG = false;
    private static BookStoreRepository instance;

    private BookStoreApi api;

    private BookStoreRepository() {
        api = ApiClient.getInstance().create(BookStoreApi.class);
    }

    public static BookStoreRepository getInstance() {
        if (instance == null) {
            instance = new BookStoreRepository();
        }
        return instance;
    }

    /**
     * Both paging values are sent as strings. When major is null or empty that parameter is left
     * out, so start 0 and limit 20 send only start=0 and limit=20 beside type.
     */
    public Single<BookListResponse> fetchBooks(String major, String type, int start, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        if (!TextUtils.isEmpty(major)) {
            params.put("major", major);
        }
        return api.fetchBooksByMajor(type, params);
    }

    public Single<BookCategory> fetchCategories() {
        return api.fetchBookCategory()
                .map(CategoryResponse::getData);
    }
}
