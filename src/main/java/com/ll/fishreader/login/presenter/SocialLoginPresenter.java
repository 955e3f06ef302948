/*
 * Logs in with WeChat or QQ. SocialAuthHelper first authorizes with the platform, then the
 * returned token goes to LoginRepository in exchange for a LoginResult, and LoginHelper stores it.
 * Login type 1 means WeChat and 2 means QQ; these differ from the platform numbers passed to
 * SocialAuthHelper (3 and 1). Failures are turned into a code and a localized message that go both
 * to LoginHelper.notifyLoginResult and to the view. Detaching while not logged in reports a
 * cancelled login.
 */
package com.ll.fishreader.login.presenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ll.fishreader.R;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.model.bean.LoginResult;
import com.ll.fishreader.login.model.bean.QqLoginResult;
import com.ll.fishreader.login.model.bean.WechatLoginResult;
import com.ll.fishreader.login.model.bean.response.LoginFailureData;
import com.ll.fishreader.login.model.repository.LoginRepository;
import com.ll.fishreader.login.presenter.contract.SocialLoginContract;
import com.ll.fishreader.net.api.exception.ApiException;
import com.ll.fishreader.social.SocialAuthException;
import com.ll.fishreader.social.SocialAuthHelper;
import com.ll.fishreader.social.bean.SocialAuthResult;
import com.ll.fishreader.ui.base.BasePresenter;

import java.util.Locale;

public class SocialLoginPresenter extends BasePresenter<SocialLoginContract.View> implements SocialLoginContract.Presenter {
    /**
     * The two toLoginResult overloads upcast each platform's result so that createLoginObservable
     * can return Single<LoginResult> for either type.
     */
    private static LoginResult toLoginResult(QqLoginResult result) throws Exception {
        return result;
    }

    private static LoginResult toLoginResult(WechatLoginResult result) throws Exception {
        return result;
    }

    /**
     * Loading is hidden before the login is stored with the view's auto-save choice and the page
     * is finished.
     */
    private void onLoginResult(int type, LoginResult result) throws Exception {
        mView.hideLoading();
        LoginHelper.saveLogin(getContext(), result, type, mView.isAutoSave());
        mView.finishLogin();
    }

    /**
     * The loading indicator is shown again here because this runs after authorization succeeds.
     */
    private void login(final int type, SocialAuthResult result) {
        mView.showLoading();

        Single<LoginResult> request = createLoginObservable(type, result);
        if (request == null) {
            // Types other than 1 and 2 have no repository call, so they are reported as an
            // ApiException with code Integer.MIN_VALUE.
            showLoginError(type, new ApiException(Integer.MIN_VALUE, "不支持的类型"));
            return;
        }

        addDisposable(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResult -> onLoginResult(type, loginResult), e -> onLoginFailure(type, e)));
    }

    private void showLoginError(int type, Throwable e) {
        // -2 is the code for throwables that are neither ApiException nor SocialAuthException.
        int errorCode = -2;
        if (e instanceof ApiException) {
            errorCode = ((ApiException) e).getCode();
        } else if (e instanceof SocialAuthException) {
            errorCode = ((SocialAuthException) e).getCode();
        }

        String errorMsg;
        if (e instanceof SocialAuthException) {
            // Code -2 maps to a not-installed message chosen by login type. Code -17 maps to the
            // cancel message. Any other code is formatted into the hint along with the exception
            // message, for example code 500 with message "x" gives format(hint, 500, "x").
            switch (((SocialAuthException) e).getCode()) {
                case -2:
                    if (type == 1) {
                        errorMsg = getContext().getString(R.string.user_login_social_login_failed_wechat_not_install);
                    } else if (type == 2) {
                        errorMsg = getContext().getString(R.string.user_login_social_login_failed_qq_not_install);
                    } else {
                        errorMsg = getContext().getString(R.string.user_login_social_login_failed_app_not_install);
                    }
                    break;

                case -17:
                    errorMsg = getContext().getString(R.string.user_login_social_login_failed_cancel);
                    break;

                default:
                    errorMsg = String.format(Locale.getDefault(),
                            getContext().getString(R.string.user_login_social_login_failed_hint_format),
                            errorCode, e.getMessage());
                    break;
            }
        } else {
            errorMsg = String.format(Locale.getDefault(),
                    getContext().getString(R.string.user_login_social_login_failed_hint_format),
                    errorCode, e.getMessage());
        }

        // The result goes to LoginHelper with a null login result before the view shows the error.
        LoginHelper.notifyLoginResult(type, errorCode, null, errorMsg, mView.isAutoSave());
        mView.showLoginError(errorCode, errorMsg, e);
    }

    private void onWechatSuccess(SocialAuthResult result) throws Exception {
        login(1, result);
    }

    private void onWechatError(Throwable e) throws Exception {
        mView.hideLoading();
        showLoginError(1, e);
    }

    /**
     * WeChat (1) sends only the token, QQ (2) sends the token and openId, and any other type
     * returns null, which login() checks for.
     */
    private Single<LoginResult> createLoginObservable(int type, @NonNull SocialAuthResult result) {
        switch (type) {
            case 1:
                return LoginRepository.getInstance().wechatLogin(result.getToken())
                        .map(SocialLoginPresenter::toLoginResult);

            case 2:
                return LoginRepository.getInstance().qqLogin(result.getToken(), result.getOpenId())
                        .map(SocialLoginPresenter::toLoginResult);

            default:
                return null;
        }
    }

    /**
     * An ApiException with code 1 or 2 can still carry a LoginResult in its LoginFailureData. In
     * that case the login is stored and the page finishes after onLoginWithErrorData. Missing
     * data, a missing result, or a failed cast or save falls back to showLoginError.
     */
    private void onLoginFailure(int type, Throwable e) throws Exception {
        mView.hideLoading();
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            // these codes may still carry a login result
            if (code == 1 || code == 2) {
                try {
                    LoginFailureData data = (LoginFailureData) ((ApiException) e).getData();
                    if (data == null || data.getResult() == null) {
                        showLoginError(type, e);
                        return;
                    }

                    LoginHelper.saveLogin(getContext(), (LoginResult) data.getResult(), type, mView.isAutoSave());
                } catch (Throwable e2) {
                    // The new throwable e2 is reported instead of the original API error.
                    showLoginError(type, e2);
                    return;
                }

                mView.onLoginWithErrorData();
                mView.finishLogin();
                return;
            }
        }

        showLoginError(type, e);
    }

    private void onQqSuccess(SocialAuthResult result) throws Exception {
        login(2, result);
    }

    private void onQqError(Throwable e) throws Exception {
        mView.hideLoading();
        showLoginError(2, e);
    }

    /**
     * The context is the view's activity, so these calls need an attached view.
     */
    private Context getContext() {
        return mView.getActivity();
    }

    @Override
    public void loginQq() {
        mView.showLoading();
        // SocialAuthHelper platform 1 is QQ here; a successful authorization continues as login
        // type 2.
        addDisposable(SocialAuthHelper.authorize(getContext(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQqSuccess,
                        this::onQqError));
    }

    @Override
    public void loginWechat() {
        mView.showLoading();
        // SocialAuthHelper platform 3 is WeChat here; a successful authorization continues as
        // login type 1.
        addDisposable(SocialAuthHelper.authorize(getContext(), 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWechatSuccess,
                        this::onWechatError));
    }

    @Override
    public void detachView() {
        // The view's auto-save flag is read here, so this check runs before the base detach. The
        // cancelled login is reported with type -1, code -9999 and a fixed message.
        if (!LoginManager.getInstance().isLogin()) {
            // not logged in: report the login as cancelled
            LoginHelper.notifyLoginResult(-1, -9999, null,
                    "登录取消", mView.isAutoSave());
        }
        super.detachView();
    }
}
