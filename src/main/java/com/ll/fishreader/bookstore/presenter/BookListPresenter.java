/*
 * Loads book pages for the list view from two sources and hands the results to the view on the
 * main thread. loadBooks goes through BookStoreRepository and, on success, gives the view the
 * response data and then a completion signal. loadBooksWithFilter goes through
 * BookFilterRepository and passes the item list straight to showBookList. Both subscriptions are
 * registered with addDisposable from BasePresenter.
 */
package com.ll.fishreader.bookstore.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.support.annotation.Nullable;

import com.ll.fishreader.bookstore.category.data.BookStoreRepository;
import com.ll.fishreader.bookstore.data.bean.BookListResponse;
import com.ll.fishreader.bookstore.data.bean.CategoryListBean;
import com.ll.fishreader.bookstore.contract.BookListContract;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.repository.BookFilterRepository;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.ui.base.BasePresenter;

import java.util.List;

public class BookListPresenter extends BasePresenter<BookListContract.BookListView> implements BookListContract.BookListPresenter {
    /**
     * categoryId goes in as the repository's major argument. Only the response data, a
     * CategoryListBean, reaches the view.
     */
    @Override
    public void loadBooks(BookCategory sortType, String categoryId, int start, int limit) {
        // The network call runs on the io scheduler and the callbacks run on the Android main
        // thread, so the view methods below are called only on the UI thread.
        addDisposable(BookStoreRepository.getInstance()
                .fetchBooks(categoryId, sortType.getType(), start, limit)
                .map(BookListResponse::getData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoriesLoaded, this::onCategoriesError));
    }

    @Override
    public void loadBooksWithFilter(BookCategory sortType, String categoryId, @Nullable String subCategoryId, @Nullable Integer status, @Nullable Integer wordCount, int start, int limit) {
        // The first filterBooks argument is passed as null, and the nullable filters are handed on
        // unchanged.
        addDisposable(BookFilterRepository.getInstance()
                .filterBooks(null, sortType.getType(), categoryId, subCategoryId, status, wordCount, start, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBooksLoaded, this::onBooksError));
    }

    private void onBooksError(Throwable e) throws Exception {
        // A failed filtered load is reported as a null list rather than as an error state, so
        // showBookList must accept null.
        mView.showBookList(null);
    }

    private void onBooksLoaded(List<BookItem> bookItems) throws Exception {
        mView.showBookList(bookItems);
    }

    /**
     * complete is called on both outcomes, so the view's loading state ends whether the request
     * fails or succeeds.
     */
    private void onCategoriesError(Throwable e) throws Exception {
        mView.complete();
        mView.showError();
    }

    private void onCategoriesLoaded(CategoryListBean categoryListBean) throws Exception {
        mView.showBookStore(categoryListBean);
        mView.complete();
    }
}
