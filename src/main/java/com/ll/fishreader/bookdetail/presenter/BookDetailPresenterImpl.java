package com.ll.fishreader.bookdetail.presenter;

import com.ll.fishreader.bookdetail.presenter.contract.BookDetailBriefIntroContract;
import com.ll.fishreader.ui.base.BasePresenter;

/**
 * The brief-intro fragment's presenter; it loads nothing itself.
 */
public class BookDetailPresenterImpl extends BasePresenter<BookDetailBriefIntroContract.View>
        implements BookDetailBriefIntroContract.Presenter {
}
