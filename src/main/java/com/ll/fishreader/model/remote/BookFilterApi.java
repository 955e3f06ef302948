/*
 * Retrofit declarations for the filtered book list, the splash pick, the reward claims and the
 * ad-free window. Each call returns a DataPackage envelope that the repository unwraps. The video
 * completion report is the exception: it only signals success or failure.
 */
package com.ll.fishreader.model.remote;

import com.ll.fishreader.bookstore.data.bean.CategoryListBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.TimeRange;
import com.ll.fishreader.model.bean.packages.DataPackage;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Filtered book lists, the splash recommendation and the reading rewards. Retrofit leaves null
 * values out.
 */
public interface BookFilterApi {
    @GET("/Book/splashRecommend")
    Single<DataPackage<CollBookBean>> getRecommendBook();

    /**
     * The boxed filters may be null and are then left off the query, while start and limit are
     * primitives and so are always sent.
     */
    @GET("/Rank/getBookByMajorId")
    Single<DataPackage<CategoryListBean>> filterBooks(@Query("gender") String gender,
                                                      @Query("type") String type,
                                                      @Query("major") String categoryId,
                                                      @Query("minor") String subCategoryId,
                                                      @Query("status") Integer status,
                                                      @Query("words") Integer wordCount,
                                                      @Query("start") int start,
                                                      @Query("limit") int limit);

    /** data: the message to show. */
    @POST("/Reward/claimLogin")
    Single<DataPackage<String>> claimLoginReward();

    @POST("/Reward/claimAdFree")
    Single<DataPackage<String>> claimAdFreeReward();

    /**
     * The book id travels as a query parameter even though the request is a POST.
     */
    @POST("/Reward/claimReadGift")
    Single<DataPackage<String>> claimReadGift(@Query("book_id") String bookId);

    /** Coins for the given seconds of reading; code 1 once the day's reading coins are given. */
    @POST("/Reward/claimReadCoin")
    Single<DataPackage<String>> claimReadCoin(@Query("book_id") String bookId, @Query("seconds") int seconds);

    /** data: {"start": millis, "end": millis}. */
    @GET("/Reward/adFreeTime")
    Single<DataPackage<TimeRange>> getTimeRanges();

    /**
     * A Completable, so no reply body is read; only success or failure reaches the caller.
     */
    @POST("/Reward/videoComplete")
    Completable reportRewardComplete();
}
