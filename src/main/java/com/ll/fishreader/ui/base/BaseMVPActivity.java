/*
 * Builds the presenter in processLogic and attaches this activity to it. onDestroy detaches it,
 * and skips the call when processLogic never ran and the presenter is still null.
 */
package com.ll.fishreader.ui.base;

/**
 * Activity with a presenter: bindPresenter() supplies it, processLogic attaches this view and
 * onDestroy detaches it.
 */
public abstract class BaseMVPActivity<T extends BaseContract.BasePresenter> extends BaseRxActivity
        implements BaseContract.BaseView {
    protected T mPresenter;

    protected abstract T bindPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void processLogic() {
        mPresenter = bindPresenter();
        // The presenter's type parameter is raw here, hence the unchecked suppression.
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
