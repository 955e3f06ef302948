/*
 * Links the current account to WeChat or QQ, changes account fields, and loads the list of linked
 * accounts, all through LoginRepository, with results going back to a SocialBindContract.View.
 * Types 6 (WeChat) and 7 (QQ) first run SocialAuthHelper authorization and then send the token to
 * the matching bind call. Types 2, 3 and 4 go to updateAccount with the value taken from param2.
 * The class extends the raw BasePresenter, so every view call casts mView, and each attachView
 * overload routes through attachBindView, which casts to the contract view. A view that does not
 * implement it fails with ClassCastException when attached.
 */
package com.ll.fishreader.login.presenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.ll.fishreader.R;
import com.ll.fishreader.login.entity.BindAccount;
import com.ll.fishreader.login.model.bean.AccountListResult;
import com.ll.fishreader.login.model.bean.response.BindResult;
import com.ll.fishreader.login.model.bean.response.BindSuccess;
import com.ll.fishreader.login.model.bean.response.QqBindResult;
import com.ll.fishreader.login.model.bean.response.WechatBindResult;
import com.ll.fishreader.login.model.repository.LoginRepository;
import com.ll.fishreader.login.presenter.contract.SocialBindContract;
import com.ll.fishreader.social.SocialAuthException;
import com.ll.fishreader.social.SocialAuthHelper;
import com.ll.fishreader.social.bean.SocialAuthResult;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtil;

public class SocialBindPresenter extends BasePresenter implements SocialBindContract.Presenter {
    /**
     * Any exception thrown here is raised inside flatMapSingle, so it reaches showBindError as a
     * stream error instead of escaping bindAccount. A null authorization result, or a type other
     * than 6 or 7, throws with a fixed message.
     */
    private static Single createBindObservable(int type, SocialAuthResult result) throws Exception {
        if (result == null) {
            throw new RuntimeException("授权失败");
        }

        // WeChat binding needs only the token, while QQ binding also needs the openId from the
        // same authorization result.
        switch (type) {
            case 6:
                return LoginRepository.getInstance().bindWechat(result.getToken())
                        .map(SocialBindPresenter::toBindResult);

            case 7:
                return LoginRepository.getInstance().bindQq(result.getToken(), result.getOpenId())
                        .map(SocialBindPresenter::toBindResult);
        }

        throw new RuntimeException("内部异常");
    }

    /**
     * The two toBindResult overloads upcast each service-specific result to BindResult, so both
     * branches of createBindObservable produce the same element type. The method reference in each
     * map call picks the overload that matches that branch's type.
     */
    private static BindResult toBindResult(QqBindResult result) throws Exception {
        return result;
    }

    private static BindResult toBindResult(WechatBindResult result) throws Exception {
        return result;
    }

    /**
     * The server result itself is not used; the view only gets the type and the caller's param
     * back.
     */
    private void onBindResult(int type, @Nullable Object param, BindResult result) throws Exception {
        ((SocialBindContract.View) mView).showBindSuccess(type, param);
    }

    private void onBindSuccess(int type, @Nullable Object param, BindSuccess result) throws Exception {
        ((SocialBindContract.View) mView).showBindSuccess(type, param);
    }

    /**
     * Used by the updateAccount path, which passes the raw exception message through without the
     * localized handling in showBindError.
     */
    private void onBindError(int type, @Nullable Object param, Throwable e) throws Exception {
        LogUtil.error(e);

        ((SocialBindContract.View) mView).showBindError(type, param, e.getMessage());
    }

    /**
     * The account list is shown first, then complete() is called. The error path calls only
     * showError.
     */
    private void attachAccounts(AccountListResult result) throws Exception {
        ((SocialBindContract.View) mView).showAccounts(result);
        ((SocialBindContract.View) mView).complete();
    }

    /**
     * Loading errors are reduced to a generic showError, and the throwable's details are dropped.
     */
    private void onUpdateError(Throwable e) throws Exception {
        ((SocialBindContract.View) mView).showError();
    }

    /**
     * SocialAuthException code -2 becomes a localized "not installed" text for WeChat (6) or QQ
     * (7). Code -17 returns without any view call. Every other error passes its own message
     * through.
     */
    private void showBindError(int type, @Nullable Object param, Throwable e) throws Exception {
        String msg;
        if (e instanceof SocialAuthException) {
            int code = ((SocialAuthException) e).getCode();
            if (-2 == code) {
                switch (type) {
                    case 6:
                        msg = ((SocialBindContract.View) mView).getActivity()
                                .getString(R.string.user_settings_update_wechat_not_installed);
                        break;

                    case 7:
                        msg = ((SocialBindContract.View) mView).getActivity()
                                .getString(R.string.user_settings_update_qq_not_installed);
                        break;

                    default:
                        msg = e.getMessage();
                        break;
                }
            } else if (-17 == code) {
                // cancelled by the user: no hint
                return;
            } else {
                msg = e.getMessage();
            }
        } else {
            msg = e.getMessage();
        }

        ((SocialBindContract.View) mView).showBindError(type, param, msg);
    }

    @Override
    public void loadAccounts() {
        addDisposable(LoginRepository.getInstance().getBindAccounts()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::attachAccounts, this::onUpdateError));
    }

    @Override
    public void bindAccount(int type, @Nullable Object param1, @Nullable Object param2) {
        // Social types leave through the return at the end of this block and never reach the
        // updateAccount switch below.
        if (6 == type || 7 == type) {
            try {
                int socialType;
                // The bind type becomes SocialAuthHelper's platform number: QQ 7 becomes 1 and
                // WeChat 6 becomes 3, the same numbers SocialLoginPresenter uses for loginQq and
                // loginWechat.
                switch (type) {
                    case 7:
                        socialType = 1;
                        break;

                    case 6:
                        socialType = 3;
                        break;

                    default:
                        ((SocialBindContract.View) mView).showBindError(type, param2, "不支持该类型");
                        return;
                }

                // Authorization and the bind request both run on the IO scheduler. Only the final
                // callbacks move to the main thread, where the view is used.
                addDisposable(SocialAuthHelper.authorize(((SocialBindContract.View) mView).getActivity(), socialType)
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .flatMapSingle(result -> createBindObservable(type, result))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onBindResult(type, param2, (BindResult) result),
                                e -> showBindError(type, param2, e)));
            } catch (Throwable e) {
                // This catches only failures raised while building the chain, such as getActivity
                // or authorize throwing. Errors from the running stream go to showBindError.
                LogUtil.error(e);
                ((SocialBindContract.View) mView).showBindError(type, param2, e.getMessage());
            }
            return;
        }

        // Each update type reads param2 as a different class: type 4 a Pair whose first element is
        // an Integer, type 3 a String, and type 2 a BindAccount. A wrong or null param2 throws
        // here and is caught below.
        try {
            Single request = null;
            switch (type) {
                case 4:
                    request = LoginRepository.getInstance().updateAccount(null, null,
                            (Integer) ((Pair) param2).first);

                    break;

                case 3:
                    request = LoginRepository.getInstance().updateAccount(null, (String) param2, null);
                    break;

                case 2:
                    request = LoginRepository.getInstance().updateAccount(((BindAccount) param2).getUserId(), null, null);
                    break;
            }

            // Types other than 2, 3, 4, 6 and 7 leave request null and get a bind error with a
            // null message.
            if (request == null) {
                ((SocialBindContract.View) mView).showBindError(type, param2, null);
                return;
            }

            // Unlike the social path, update failures go to onBindError, which shows the raw
            // message.
            addDisposable(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<BindSuccess>) result -> onBindSuccess(type, param2, result),
                            (Consumer<Throwable>) e -> onBindError(type, param2, e)));
        } catch (Throwable e) {
            LogUtil.error(e);
            ((SocialBindContract.View) mView).showBindError(type, param2, e.getMessage());
        }
    }

    /**
     * Casts on entry to the base attachView, so mView always holds the contract view that the
     * casts in this class rely on.
     */
    public void attachBindView(SocialBindContract.View view) {
        super.attachView(view);
    }

    /**
     * Both attachView overrides forward to attachBindView, so the view is cast no matter which
     * overload the caller uses.
     */
    @Override
    public void attachView(BaseContract.BaseView baseMvpView) {
        attachBindView((SocialBindContract.View) baseMvpView);
    }

    @Override
    public void attachView(Object o) {
        attachBindView((SocialBindContract.View) o);
    }
}
