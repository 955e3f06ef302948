/*
 * Wraps BookDetailApi in a lazily created singleton and unwraps DataPackage answers, so callers
 * get the payload or an error. No request is sent until the returned Single is subscribed.
 */
package com.ll.fishreader.bookdetail.api;

import android.text.TextUtils;

import com.ll.fishreader.bookdetail.bean.BookChapterInfo;
import com.ll.fishreader.bookdetail.bean.response.BookRelationResponse;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.BookChapter;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.widget.page.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Book details, related books, catalogues and chapter texts from the server.
 */
public class BookDetailRepository {
    private static BookDetailRepository sInstance;

    private final BookDetailApi mApi;

    private BookDetailRepository() {
        mApi = ApiClient.getInstance().createService(BookDetailApi.class);
    }

    /**
     * synchronized so that two first calls on different threads cannot build two instances.
     */
    public static synchronized BookDetailRepository getInstance() {
        if (sInstance == null) {
            sInstance = new BookDetailRepository();
        }
        return sInstance;
    }

    public Single<Book> getBookDetail(String bookId) {
        return mApi.getBookDetail(bookId).map(DataPackage::getDataOrThrow);
    }

    /**
     * Returns exactly what getBookDetail returns.
     */
    public Single<Book> getBookInfo(String bookId) {
        return getBookDetail(bookId);
    }

    /**
     * Passes the raw response through; the caller reads getData itself.
     */
    public Single<BookRelationResponse> getRelatedBooks(String bookId) {
        return mApi.getRelatedBooks(bookId);
    }

    /**
     * The catalogue of a book; bookSource, orderBy and chapterId may be null.
     */
    public Single<BookChapterInfo> getBookChapter(String bookId, String bookSource,
                                                  String orderBy, String chapterId) {
        return mApi.getBookChapter(bookId, bookSource, orderBy, chapterId)
                .map(DataPackage::getDataOrThrow);
    }

    /**
     * The texts of the given chapters, which all belong to the first chapter's book.
     */
    public Single<List<BookChapter>> loadChapters(List<ChapterInfo> chapters) {
        // Ids keep the list's order: chapters with ids 7, 8 and 9 become chapter_id=7,8,9 for the
        // first chapter's book id. An empty list makes chapters.get(0) throw at call time, before
        // any Single exists.
        List<String> ids = new ArrayList<>();
        for (ChapterInfo chapter : chapters) {
            ids.add(chapter.getChapterId());
        }
        return mApi.getChapterContents(chapters.get(0).getBookId(), TextUtils.join(",", ids))
                .map(DataPackage::getDataOrThrow);
    }
}
