/*
 * Retrofit description of the reader endpoints. Each call returns a Single of a DataPackage
 * envelope, which BookRepository and RecommendRepository unwrap with getDataOrThrow. Reads are
 * GETs with query parameters; only saving progress is a form POST.
 */
package com.ll.fishreader.reader.data.remote;

import com.ll.fishreader.bookshelf.model.bean.ReadTimeBean;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;
import com.ll.fishreader.model.bean.LuckyDrawBean;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.reader.model.bean.ChapterResult;
import com.ll.fishreader.reader.model.bean.ReadConfig;
import com.ll.fishreader.reader.module.bean.RecommendResponse;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The reader's server calls.
 */
public interface ReaderApi {

    /**
     * Identifies the book by book_id, while getRecommendBooks below takes a page_id; both send
     * chapter_index as an int.
     */
    @GET("/Reader/recommend")
    Single<DataPackage<RecommendResponse>> getRecommend(@Query("book_id") String bookId,
                                                           @Query("chapter_index") int chapterIndex);

    @GET("/Reader/recommendBooks")
    Single<DataPackage<ChapterResult>> getRecommendBooks(@Query("page_id") String pageId,
                                                            @Query("chapter_index") int chapterIndex);

    @GET("/Reader/config")
    Single<DataPackage<ReadConfig>> getConfig();

    /**
     * The payload is typed Object, so callers get an untyped value from Gson.
     */
    @GET("/Reader/bookStatus")
    Single<DataPackage<Object>> getBookStatus();

    @GET("/Reader/luckyDraw")
    Single<DataPackage<LuckyDrawBean>> getLuckyDraw();

    @GET("/Reader/readTime")
    Single<DataPackage<ReadTimeBean>> getReadTime();

    @GET("/Reader/exitReward")
    Single<DataPackage<ExitLuckyDrawBean>> getExitReward();

    /**
     * FormUrlEncoded is required for the Field parameters, which go in the request body rather
     * than the url.
     */
    @FormUrlEncoded
    @POST("/Reader/saveProgress")
    Single<DataPackage<Object>> saveProgress(@Field("book_id") String bookId,
                                                @Field("chapter_index") int chapterIndex);
}
