// Stand-in for the sign-in service: signs nobody in; only a test's own call sets a user.
package com.ll.fishreader.login;

import android.app.Activity;
import android.content.Context;

import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.login.event.LoginEvent;
import com.ll.fishreader.login.model.bean.LoginParams;
import com.ll.fishreader.login.model.bean.UserInfo;
import com.ll.fishreader.utils.ToastUtils;

/**
 * Entry to login. Stand-in for sign-in: this build has no login screen or account service, so
 * login only tells the user and nobody gets logged in (no LoginEvent is posted).
 */
public class LoginHelper {

    public static LoginManager getInstance() {
        return LoginManager.getInstance();
    }

    public static void login(Context context, LoginParams params) {
        ToastUtils.show(R.string.login_unavailable);
    }

    /** Login, then on success the params' route; here the same as {@link #login}. */
    public static void route(Context context, LoginParams params) {
        login(context, params);
    }

    /**
     * For tests only, never called by the app: signs in the user with this id (VIP or not), or
     * signs out with a null id, and posts the LoginEvent a real sign-in would.
     */
    public static void setTestUser(String userId, boolean vip) {
        LoginManager.getInstance().setUser(userId == null ? null : new UserInfo(userId, vip ? 1 : 0));
        RxBus.getInstance().post(new LoginEvent(userId != null, null));
    }

    /** True when logged in; otherwise starts login (for requestCode) and returns false. */
    public static boolean checkLogin(Activity activity, int requestCode) {
        if (LoginManager.getInstance().isLoggedIn()) {
            return true;
        }
        login(activity, null);
        return false;
    }
}
