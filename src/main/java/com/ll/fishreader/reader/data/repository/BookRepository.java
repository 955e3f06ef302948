/*
 * Lazily created singleton that turns ReaderApi calls into Singles of their payloads. Every method
 * maps the DataPackage envelope through getDataOrThrow. With Retrofit's RxJava adapter no request
 * is sent until a Single is subscribed, so callers choose the scheduler, as ReaderManager does
 * with io.
 */
package com.ll.fishreader.reader.data.repository;

import com.ll.fishreader.bookshelf.model.bean.ReadTimeBean;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;
import com.ll.fishreader.model.bean.LuckyDrawBean;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.reader.data.remote.ReaderApi;
import com.ll.fishreader.reader.model.bean.ChapterResult;
import com.ll.fishreader.reader.model.bean.ReadConfig;

import io.reactivex.Single;

/**
 * The reader's own server data: configuration, reading time, lucky draw, progress and the books
 * recommended on a reader page (book card).
 */
public class BookRepository {
    private static volatile BookRepository sInstance;

    private final ReaderApi mApi = ApiClient.getInstance().createService(ReaderApi.class);

    private BookRepository() {
    }

    /**
     * Double-checked locking on the volatile field keeps to one instance and one ReaderApi
     * service.
     */
    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Object payload: callers get whatever Gson made of the data.
     */
    public Single<Object> loadBookStatus() {
        return mApi.getBookStatus().map(DataPackage::getDataOrThrow);
    }

    public Single<ReadConfig> getConfig() {
        return mApi.getConfig().map(DataPackage::getDataOrThrow);
    }

    public Single<LuckyDrawBean> getLuckyDraw() {
        return mApi.getLuckyDraw().map(DataPackage::getDataOrThrow);
    }

    public Single<ReadTimeBean> getReadTime() {
        return mApi.getReadTime().map(DataPackage::getDataOrThrow);
    }

    public Single<ExitLuckyDrawBean> getExitReward() {
        return mApi.getExitReward().map(DataPackage::getDataOrThrow);
    }

    /**
     * Sends book_id and chapter_index as a form POST; the resulting Object payload is passed on as
     * it is.
     */
    public Single<Object> saveReadProgress(String bookId, int chapterIndex) {
        return mApi.saveProgress(bookId, chapterIndex).map(DataPackage::getDataOrThrow);
    }

    /**
     * Takes a page id, sent as page_id, not a book id.
     */
    public Single<ChapterResult> getRecommendBooks(String pageId, int chapterIndex) {
        return mApi.getRecommendBooks(pageId, chapterIndex).map(DataPackage::getDataOrThrow);
    }
}
