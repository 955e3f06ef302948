/*
 * Inflates a fragment's layout from a subclass-supplied resource id, binds ButterKnife views to
 * it, and then runs subclass hooks in a fixed order once the view exists. Subclasses override
 * getLayoutId and the optional hooks. onInflated runs right after inflation, and onViewReady,
 * initData, initWidget, initClick and initPresenter run in that order from onViewCreated. Rx
 * subscriptions collected through addDisposable are cleared and views unbound in onDetach, while
 * onPause and onResume forward to ReportUtils.
 */
package com.ll.fishreader.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.ll.fishreader.utils.ReportUtils;

public abstract class BaseFragment extends Fragment {
  private Unbinder unbinder;
  /**
   * Created on the first addDisposable call, and clear() is called on it in onDetach.
   */
  protected CompositeDisposable disposable;

  /**
   * Mirrors the last value passed to setUserVisibleHint and stays false until the first call.
   */
  protected boolean userVisible = false;
  /**
   * Set in onCreateView and used as the ButterKnife binding target and the findView root; it is
   * null before onCreateView runs.
   */
  protected View rootView = null;

  protected void initPresenter() {}

  @LayoutRes
  protected abstract int getLayoutId();

  protected void initClick() {}

  protected void initWidget(Bundle savedInstanceState) {}

  protected void initData(Bundle savedInstanceState) {}

  public boolean isUserVisible() {
    return userVisible;
  }

  public String getClassName() {
    return getClass().getName();
  }

  protected void addDisposable(Disposable disposable) {
    if (this.disposable == null) {
      this.disposable = new CompositeDisposable();
    }
    this.disposable.add(disposable);
  }

  protected void onInflated(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState, View root) {

  }

  protected void onViewReady(View root, @Nullable Bundle savedInstanceState, View parent) {

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflating with attachToRoot false leaves attaching to the framework, which attaches the
    // returned view itself.
    rootView = inflater.inflate(getLayoutId(), container, false);
    onInflated(inflater, container, savedInstanceState, rootView);
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    unbinder.unbind();
    if (disposable != null) {
      disposable.clear();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ReportUtils.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    ReportUtils.onResume(this);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, rootView);
    // initPresenter runs last, so a presenter created there does not yet exist while initData,
    // initWidget and initClick run.
    onViewReady(view, savedInstanceState, rootView);
    // 初始化操作
    initData(savedInstanceState);
    // 初始化控件
    initWidget(savedInstanceState);
    // 初始化事件
    initClick();
    // 初始化Presenter
    initPresenter();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
  }

  @SuppressWarnings("unchecked")
  protected <VT> VT findView(int id) {
    if (rootView == null) {
      return null;
    }

    // The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
    // the caller assigns the result, not here.
    return (VT) rootView.findViewById(id);
  }
}
