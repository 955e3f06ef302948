package com.ll.fishreader.reader.repository.remote;

import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.reader.data.remote.ReaderApi;
import com.ll.fishreader.reader.data.remote.ReaderResponse;
import com.ll.fishreader.reader.model.bean.ChapterResult;

import io.reactivex.Single;

/**
 * Books recommended on a reader page (book card).
 */
public class BookRepository {
    private static volatile BookRepository sInstance;

    private final ReaderApi mApi = ApiClient.getInstance().createService(ReaderApi.class);

    private BookRepository() {
    }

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

    public Single<ChapterResult> getRecommendBooks(String pageId, int chapterIndex) {
        return mApi.getRecommendBooks(pageId, chapterIndex).map(ReaderResponse::getData);
    }
}
