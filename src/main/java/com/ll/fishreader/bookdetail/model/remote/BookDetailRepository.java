package com.ll.fishreader.bookdetail.model.remote;

import com.ll.fishreader.model.bean.BookDetailBean;

import io.reactivex.Single;

/**
 * The book detail repository under its older package; it forwards to
 * com.ll.fishreader.bookdetail.api.BookDetailRepository.
 */
public class BookDetailRepository {
    private static final BookDetailRepository sInstance = new BookDetailRepository();

    public static BookDetailRepository getInstance() {
        return sInstance;
    }

    public Single<BookDetailBean> getBookDetail(String bookId) {
        return com.ll.fishreader.bookdetail.api.BookDetailRepository.getInstance().getBookDetail(bookId);
    }
}
