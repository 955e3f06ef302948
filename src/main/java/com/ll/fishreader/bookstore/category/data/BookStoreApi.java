/*
 * Declares the two Retrofit GET endpoints behind the book store, each returning an RxJava Single
 * that emits one parsed response.
 */
package com.ll.fishreader.bookstore.category.data;

import io.reactivex.Single;

import com.ll.fishreader.bookstore.data.bean.BookListResponse;
import com.ll.fishreader.bookstore.data.bean.CategoryResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface BookStoreApi {
    /**
     * Every map entry becomes an extra query parameter next to type.
     */
    @GET("/Rank/getBookByMajorId")
    Single<BookListResponse> fetchBooksByMajor(@Query("type") String type, @QueryMap Map<String, String> param);

    @GET("/Rank/getBookCategory")
    Single<CategoryResponse> fetchBookCategory();
}
