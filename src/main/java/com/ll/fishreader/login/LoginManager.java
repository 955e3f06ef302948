/*
 * Single in-process holder of the current user. Login and VIP checks read mUser, the several
 * getters all return that same object, and only code in this package can change it, through
 * setUser.
 */
package com.ll.fishreader.login;

import com.ll.fishreader.login.model.bean.UserInfo;

/**
 * The login state. No sign-in exists in this build, so nobody is logged in and nobody is VIP.
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    /** The signed-in user; null while logged out. */
    private UserInfo mUser;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return mUser != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isVip() {
        // VIP means vipStatus exactly 1, and a logged-out state is never VIP.
        return mUser != null && mUser.getVipStatus() == 1;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public UserInfo getAccount() {
        return mUser;
    }

    public UserInfo getUserInfo() {
        return mUser;
    }

    public UserInfo getVipInfo() {
        return mUser;
    }

    /** Sets the signed-in user (null: signed out); only the sign-in stand-in calls it. */
    void setUser(UserInfo user) {
        mUser = user;
    }
}
