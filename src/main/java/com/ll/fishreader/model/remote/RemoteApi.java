/*
 * Retrofit declarations for converting an external book id and syncing reading history; both send
 * the id as a query parameter.
 */
package com.ll.fishreader.model.remote;

import com.ll.fishreader.model.bean.packages.DataPackage;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Book id mapping and reading history.
 */
public interface RemoteApi {
    /** data: the local book id for an external one. */
    @GET("/Book/convertId")
    Single<DataPackage<String>> convertBookId(@Query("id") String externalId);

    /**
     * A Completable; no reply body is read.
     */
    @POST("/History/sync")
    Completable syncReadHistory(@Query("book_id") String bookId);
}
