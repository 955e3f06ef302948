/*
 * Lazily created singleton over ReaderApi's recommend endpoint; each method returns a Single that
 * yields the unwrapped RecommendResponse when subscribed.
 */
package com.ll.fishreader.reader.data.remote;

import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.reader.module.bean.RecommendResponse;

import io.reactivex.Single;

/**
 * Books recommended at a chapter end and on leaving the reader.
 */
public class RecommendRepository {
    private static volatile RecommendRepository sInstance;

    private final ReaderApi mApi = ApiClient.getInstance().createService(ReaderApi.class);

    private RecommendRepository() {
    }

    /**
     * Double-checked locking; the volatile field makes the first unsynchronised check see a fully
     * built instance.
     */
    public static RecommendRepository getInstance() {
        if (sInstance == null) {
            synchronized (RecommendRepository.class) {
                if (sInstance == null) {
                    sInstance = new RecommendRepository();
                }
            }
        }
        return sInstance;
    }

    public Single<RecommendResponse> getRecommend(String bookId, int chapterIndex) {
        // getDataOrThrow turns the envelope into its payload, so subscribers receive the
        // RecommendResponse itself.
        return mApi.getRecommend(bookId, chapterIndex).map(DataPackage::getDataOrThrow);
    }

    /** Same as {@link #getRecommend}. */
    public Single<RecommendResponse> getRecommendBooks(String bookId, int chapterIndex) {
        // It calls /Reader/recommend with bookId as book_id, not the recommendBooks endpoint.
        return getRecommend(bookId, chapterIndex);
    }
}
