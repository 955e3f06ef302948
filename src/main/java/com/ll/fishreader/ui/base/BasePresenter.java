package com.ll.fishreader.ui.base;

import a.a.c.b_2;
import a.a.c.c_2;

public class BasePresenter<T extends BaseContract.BaseView>
    implements BaseContract.Presenter<T> {
  protected T mView;
  protected b_2 mDisposable;

  @Override
  public void attachView(T view) {
    mView = view;
  }

  @Override
  public void detachView() {
    // mView is null after detach, so callbacks that finish later must check it before use.
    this.mView = null;
    unSubscribe();
  }

  protected void unSubscribe() {
    if (mDisposable != null) { mDisposable.s_(); }
  }

  protected void addDisposable(c_2 disposable) {
    if (mDisposable == null) {
      mDisposable = new b_2();
    }
    mDisposable.a(disposable);
  }
}
