/*
 * Base MVP contracts: a view that can show an error or completion, and a presenter attached to and
 * detached from that view.
 */
package com.ll.fishreader.ui.base;

/**
 * MVP contracts shared by every screen.
 */
public interface BaseContract {

    interface BaseView {
        void showError();

        void complete();
    }

    interface BasePresenter<T extends BaseView> {
        void attachView(T view);

        void detachView();
    }

    interface Presenter<T extends BaseView> extends BasePresenter<T> {
    }
}
