/*
 * Presenter for the login-cancel screen; its only action is closing the page when back is pressed.
 */
package com.ll.fishreader.login.presenter;

import com.ll.fishreader.login.presenter.contract.LoginCancelContract;
import com.ll.fishreader.ui.base.BasePresenter;

public class LoginCancelPresenter extends BasePresenter<LoginCancelContract.View>
        implements LoginCancelContract.Presenter {
    @Override
    public void onBackPressed() {
        mView.closePage();
    }
}
