/*
 * Holds the attached view between attachView and detachView and collects Rx subscriptions, which
 * detachView disposes after clearing the view reference.
 */
package com.ll.fishreader.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter<T extends BaseContract.BaseView>
    implements BaseContract.Presenter<T> {
  protected T mView;
  protected CompositeDisposable mDisposable;

  @Override
  public void attachView(T view) {
    mView = view;
  }

  @Override
  public void detachView() {
    this.mView = null;
    unSubscribe();
  }

  protected void unSubscribe() {
    // A disposed CompositeDisposable stays disposed, so anything passed to addDisposable after
    // detachView is disposed at once.
    if (mDisposable != null) { mDisposable.dispose(); }
  }

  protected void addDisposable(Disposable disposable) {
    if (mDisposable == null) {
      mDisposable = new CompositeDisposable();
    }
    mDisposable.add(disposable);
  }
}
