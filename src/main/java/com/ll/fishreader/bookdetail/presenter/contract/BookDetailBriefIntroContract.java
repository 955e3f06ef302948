/*
 * Pairs an empty View with an empty Presenter, so the contract adds no methods beyond the base
 * ones and only ties the two types together.
 */
package com.ll.fishreader.bookdetail.presenter.contract;

import com.ll.fishreader.ui.base.BaseContract;

/**
 * The brief-intro part of the book detail; the activity hands it all its data.
 */
public interface BookDetailBriefIntroContract {
    interface View extends BaseContract.BaseView {
    }

    interface Presenter extends BaseContract.Presenter<View> {
    }
}
