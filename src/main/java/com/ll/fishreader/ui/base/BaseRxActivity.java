/*
 * Sets up an activity in a fixed sequence: onPreSetContentView, setContentView with getContentId,
 * onPostSetContentView, ButterKnife binding, then initData, initWidget, initClick and
 * processLogic. Rx subscriptions added through addDisposable are disposed and views unbound in
 * onDestroy, and reporting comes from BaseReportActivity.
 */
package com.ll.fishreader.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.ll.fishreader.utils.StatusBarUtils;

public abstract class BaseRxActivity extends BaseReportActivity {
  protected CompositeDisposable mDisposable;

  private Unbinder unbinder;

  protected void addDisposable(Disposable disposable) {
    if (mDisposable == null) {
      mDisposable = new CompositeDisposable();
    }
    mDisposable.add(disposable);
  }

  @LayoutRes
  protected abstract int getContentId();

  protected void initData(Bundle savedInstanceState) {}

  protected void initWidget() {}

  protected void initClick() {}

  protected void processLogic() {}

  protected void setUpToolbar(Toolbar toolbar) {}

  protected void onPreSetContentView() {}

  protected void onPostSetContentView() {}

  protected void startActivity(Class<? extends AppCompatActivity> activity) {
    // Starts the given activity class with a plain explicit intent and no extras.
    startActivity(new Intent(this, activity));
  }

  protected void setStatusBarColor(int colorResId) {
    StatusBarUtils.setColor(this, ContextCompat.getColor(this, colorResId));
  }

  private static final int INVALID_VAL = -1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    onPreSetContentView();

    int layoutResId = getContentId();
    setContentView(layoutResId);

    onPostSetContentView();

    // Binding must follow setContentView, since ButterKnife looks the bound views up in the
    // content just set; the init hooks after it can then use them.
    unbinder = ButterKnife.bind(this);
    initData(savedInstanceState);
    initWidget();
    initClick();
    processLogic();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
    // Calling dispose rather than clear also makes the composite dispose anything added after this
    // point.
    if (mDisposable != null) { mDisposable.dispose(); }
  }
}
