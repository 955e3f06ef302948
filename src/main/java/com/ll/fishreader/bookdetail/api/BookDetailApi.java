/*
 * Retrofit declarations for the book detail endpoints; every call returns a Single that emits one
 * parsed response. All but getRelatedBooks wrap the payload in DataPackage, which callers unwrap.
 */
package com.ll.fishreader.bookdetail.api;

import com.ll.fishreader.bookdetail.bean.BookChapterInfo;
import com.ll.fishreader.bookdetail.bean.response.BookRelationResponse;
import com.ll.fishreader.model.bean.BookChapter;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.packages.DataPackage;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A book, its related books, its catalogue and chapter texts. Retrofit leaves null values out.
 */
public interface BookDetailApi {
    @GET("/Book/detail")
    Single<DataPackage<Book>> getBookDetail(@Query("book_id") String bookId);

    /**
     * Answers without a DataPackage wrapper; the list sits directly under data in
     * BookRelationResponse.
     */
    @GET("/Book/relation")
    Single<BookRelationResponse> getRelatedBooks(@Query("book_id") String bookId);

    /**
     * The catalogue screen passes source, order and chapter id as null, so its request carries
     * book_id alone.
     */
    @GET("/Book/chapters")
    Single<DataPackage<BookChapterInfo>> getBookChapter(@Query("book_id") String bookId,
                                                        @Query("source") String bookSource,
                                                        @Query("order_by") String orderBy,
                                                        @Query("chapter_id") String chapterId);

    /** chapterIds is a comma-separated list. */
    @GET("/Book/content")
    Single<DataPackage<List<BookChapter>>> getChapterContents(@Query("book_id") String bookId,
                                                              @Query("chapter_id") String chapterIds);
}
