/*
 * Validates a phone number and a six-character code, then asks LoginRepository either to send a
 * code or to log in, running the request on an IO thread and handling the result on the main
 * thread. Input problems are reported to the view as numbered error types (0 empty phone, 1 empty
 * code, 2 bad phone length, 3 bad code length, 4 terms not agreed) and no request is made. The
 * login type read from the view picks both the repository call and the pair of result handlers.
 * Every subscription is handed to addDisposable.
 */
package com.ll.fishreader.login.presenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;

import com.ll.fishreader.login.model.bean.PhoneLoginResult;
import com.ll.fishreader.login.model.bean.SendCodeResult;
import com.ll.fishreader.login.model.bean.response.CodeLoginResult;
import com.ll.fishreader.login.model.repository.LoginRepository;
import com.ll.fishreader.login.presenter.contract.PhoneLoginContract;
import com.ll.fishreader.net.api.exception.ApiException;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtil;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginContract.View> implements PhoneLoginContract.Presenter {
    /**
     * sendVerifyCode only requires at least this many characters, while login requires exactly
     * this many.
     */
    public static final int PHONE_LENGTH = 11;

    /**
     * login accepts the code only when it has exactly this many characters.
     */
    private static final int CODE_LENGTH = 6;

    private Context getContext() {
        return mView.getContext();
    }

    private void onCodeLoginSuccess(CodeLoginResult result) {
        mView.showLoginSuccess(result);
    }

    private static void onSendCodeResult(SendCodeResult result) throws Exception {
    }

    private void onPhoneLoginSuccess(PhoneLoginResult result) {
        // Stores the login with type 0 and the view's remember choice, then reports success.
        LoginHelper.saveLogin(getContext(), result, 0, mView.isRemember());
        mView.showLoginSuccess(result);
    }

    /**
     * Non-API failures get code -1. Unlike onVerifyError, this also reports the failure to
     * LoginHelper with type 0 and no result.
     */
    private void onSendCodeError(Throwable e) {
        int code;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
        } else {
            code = -1;
        }

        mView.showSendCodeError(code, e.getMessage());
        LoginHelper.notifyLoginResult(0, code, null, e.getMessage(),
                mView.isRemember());
    }

    private void onCodeLoginResult(CodeLoginResult result) throws Exception {
        onCodeLoginSuccess(result);
    }

    private void onLoginSuccess(PhoneLoginResult result) throws Exception {
        onPhoneLoginSuccess(result);
    }

    /**
     * Uses the same -1 fallback as onSendCodeError but only tells the view; nothing is passed to
     * LoginHelper.
     */
    private void onVerifyError(Throwable e) {
        int code = -1;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
        }

        mView.showVerifyError(code, e.getMessage());
    }

    private void onPasswordLoginError(Throwable e) throws Exception {
        onVerifyError(e);
    }

    private void onCodeLoginError(Throwable e) throws Exception {
        onSendCodeError(e);
    }

    /**
     * For an ApiException the message comes from getErrorMessage; for any other throwable it comes
     * from getMessage, with code -1.
     */
    private void onLoginFailed(Throwable e) throws Exception {
        LogUtil.error(e.getMessage());

        int errorCode;
        String errorMsg;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            errorCode = apiException.getCode();
            errorMsg = apiException.getErrorMessage();
        } else {
            errorCode = -1;
            errorMsg = e.getMessage();
        }

        mView.showLoginFailed(errorCode, errorMsg);
    }

    @Override
    public void sendVerifyCode(String phone) {
        // TextUtils.isEmpty is true for null as well as "", so both give input error 0.
        if (TextUtils.isEmpty(phone)) {
            mView.showInputError(0, null);
            return;
        }

        // Only a lower bound is checked here: "1380013800" (10 characters) gives error 2, but a
        // 12-character number is sent on.
        if (phone.length() < PHONE_LENGTH) {
            mView.showInputError(2, null);
            return;
        }

        mView.showSendingCode();

        // A failed send is handled by onLoginFailed, so the view gets showLoginFailed rather than
        // showSendCodeError.
        addDisposable(LoginRepository.getInstance().sendCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PhoneLoginPresenter::onSendCodeResult, this::onLoginFailed)
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void login(String phone, String imgCode) {
        // -1 means no input problem. The checks run in order and the first failure wins: an empty
        // phone with an empty code gives 0, not 1.
        int errorType = -1;

        if (TextUtils.isEmpty(phone)) {
            errorType = 0;
        } else if (TextUtils.isEmpty(imgCode)) {
            errorType = 1;
        } else if (phone.length() != PHONE_LENGTH) {
            errorType = 2;
        } else if (imgCode.length() != CODE_LENGTH) {
            errorType = 3;
        }

        if (errorType >= 0) {
            mView.showInputError(errorType, null);
            return;
        }

        // Agreement is checked only after every format check passes, so error 4 never hides a
        // format error.
        if (!mView.isAgreed()) {
            mView.showInputError(4, null);
            return;
        }

        // The raw Single is why the handlers are cast to Consumer and the unchecked warning is
        // suppressed.
        Single request = null;

        // Type 0 logs in with loginByPhone and stores the login on success; its errors go through
        // onCodeLoginError to onSendCodeError. Types 1 and 2 use loginByCode and only show
        // success; their errors go through onPasswordLoginError to onVerifyError.
        switch (mView.getLoginType()) {
            case 0:
                request = LoginRepository.getInstance().loginByPhone(phone, imgCode)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                addDisposable(request.subscribe((Consumer<PhoneLoginResult>) this::onLoginSuccess,
                        (Consumer<Throwable>) this::onCodeLoginError));
                break;

            case 1:
            case 2:
                request = LoginRepository.getInstance().loginByCode(phone, imgCode)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                addDisposable(request.subscribe((Consumer<CodeLoginResult>) this::onCodeLoginResult,
                        (Consumer<Throwable>) this::onPasswordLoginError));
                break;

            // Any other login type returns without a request or any feedback to the view.
            default:
                return;
        }
    }
}
