package com.ll.fishreader.bookdetail.presenter;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.bookdetail.bean.BookChapterInfo;
import com.ll.fishreader.bookdetail.bean.response.BookRelationResponse;
import com.ll.fishreader.bookdetail.contract.BookDetailContract;
import com.ll.fishreader.bookshelf.BookShelfHelper;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a book, then its chapters and recommendations, and hands one combined result to View.
 */
public class BookDetailPresenter extends BasePresenter<BookDetailContract.View> implements BookDetailContract.Presenter {

    /**
     * The info already holds an empty chapter list before it goes to onErrorReturnItem, so when
     * this object is the value emitted, its chapters are an empty list and not null.
     */
    private Single<BookChapterInfo> loadChapterInfo(Book book) {
        BookChapterInfo bookChapterInfo = new BookChapterInfo();
        bookChapterInfo.setChapters(new ArrayList<>());
        return BookDetailRepository.getInstance()
                .getBookChapter(book.getId(), null, null, null)
                .onErrorReturnItem(bookChapterInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pairs the chapter and recommendation loads for the same book; zipResult builds the result
     * from the book loaded first.
     */
    private SingleSource loadDetail(String bookId, Book book) throws Exception {
        return Single.zip(loadChapterInfo(book), loadRecommended(bookId),
                (chapters, recommended) -> zipResult(book, chapters, recommended));
    }

    private BookDetailResult buildResult(Book book, BookChapterInfo chaptersInfo, List<Book> recommended) {
        return new BookDetailResult(book, chaptersInfo.getChapters(), recommended);
    }

    /**
     * Returns the response data as a raw List; zipResult later casts it to List<Book> without a
     * check.
     */
    private static List extractItems(BookRelationResponse response) throws Exception { return response.getData(); }

    private void showDetail(BookDetailResult result) {
        // A missing book or a book without an id is treated as an error, so showBookDetail never
        // receives a book with a null id.
        if (result.book == null || result.book.getId() == null) {
            mView.showError();
            return;
        }
        mView.complete();
        mView.showBookDetail(
                result.book, result.recommended, result.chapters);
    }

    private void handleError(Throwable t) throws Exception {
        mView.showError();
    }

    private Single<Book> loadBookById(String bookId) {
        return BookDetailRepository.getInstance()
                .getBookInfo(bookId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private BookDetailResult zipResult(Book book, BookChapterInfo chaptersInfo,
                                       List recommended) throws Exception {
        // Unchecked cast: the elements are not checked here, so a wrong element type only fails
        // later, where a Book is read.
        return buildResult(book, chaptersInfo, (List<Book>) recommended);
    }

    private void onDetailLoaded(BookDetailResult result) throws Exception { showDetail(result); }

    /**
     * The response data becomes the list, and an empty list goes to onErrorReturnItem, as the
     * empty chapter info does in loadChapterInfo.
     */
    private Single<List<Book>> loadRecommended(String bookId) {
        return BookDetailRepository.getInstance()
                .getRelatedBooks(bookId)
                .<List<Book>>map(BookDetailPresenter::extractItems)
                .onErrorReturnItem(new ArrayList<>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void checkShelf(final CollBookBean item) {
        // Each shelf outcome maps to exactly one View callback.
        BookShelfHelper.check(item, mDisposable, new BookShelfHelper.BookShelfCallback() {
            @Override
            public void onAdded() { mView.onAddedToShelf(); }

            @Override
            public void onRemoved() { mView.onRemovedFromShelf(); }

            @Override
            public void onFailed() { mView.onShelfFailed(); }
        });
    }

    @Override
    public void requestDetail(String bookId) {
        // The same book id drives both the book load and the follow-up load; success and error
        // each end in a View call, and the subscription is registered with addDisposable.
        addDisposable(loadBookById(bookId)
                .flatMap((Function) ((Function<Book, SingleSource>) book -> loadDetail(bookId, book)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BookDetailResult>) BookDetailPresenter.this::onDetailLoaded,
                        (Consumer<Throwable>) this::handleError));
    }

    /**
     * Holds one detail load's result; its fields are set only in the constructor.
     */
    static class BookDetailResult {
        Book book;
        List<Chapter> chapters;
        List<Book> recommended;

        BookDetailResult(Book book, List<Chapter> chapters, List<Book> recommended) {
            this.book = book;
            this.chapters = chapters;
            this.recommended = recommended;
        }
    }
}
