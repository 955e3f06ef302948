package com.ll.fishreader.ui.base;

import android.app.Service;

import a.a.c.b_2;
import a.a.c.c_2;

public abstract class BaseService extends Service {
  /**
   * Created on the first addDisposable call, and s_() is called on it in onDestroy.
   */
  private b_2 disposable;

  protected void addDisposable(c_2 disposable) {
    if (this.disposable == null) {
      this.disposable = new b_2();
    }
    this.disposable.a(disposable);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (disposable != null) { disposable.s_(); }
  }
}
