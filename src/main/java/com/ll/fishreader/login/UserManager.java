/*
 * Static forwarders: getInstance returns the LoginManager singleton, and checkLogin delegates to
 * LoginHelper.checkLogin.
 */
package com.ll.fishreader.login;

import android.app.Activity;

/**
 * Another name of {@link LoginManager}.
 */
public class UserManager {
    public static LoginManager getInstance() { return LoginManager.getInstance(); }

    public static boolean checkLogin(Activity activity, int requestCode) { return LoginHelper.checkLogin(activity, requestCode); }
}
