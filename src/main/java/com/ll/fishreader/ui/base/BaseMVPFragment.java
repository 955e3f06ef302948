/*
 * Creates the presenter through createPresenter as the last step of BaseFragment.onViewCreated,
 * attaches this fragment as its view, and detaches it in onDestroy.
 */
package com.ll.fishreader.ui.base;

public abstract class BaseMVPFragment<T extends BaseContract.Presenter>
    extends BaseReportFragment
    implements BaseContract.BaseView {
  protected T presenter;

  @Override
  protected void initPresenter() {
    presenter = createPresenter();
    presenter.attachView(this);
  }

  protected abstract T createPresenter();

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.detachView();
  }
}
