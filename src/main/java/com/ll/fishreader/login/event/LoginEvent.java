/*
 * Immutable RxBus message holding whether the login succeeded, plus the extras Bundle exactly as
 * passed in, by reference.
 */
package com.ll.fishreader.login.event;

import android.os.Bundle;

/**
 * Posted on the RxBus after a login; extras are those of the login's {@code LoginParams}.
 */
public class LoginEvent {
    private final boolean mLoggedIn;
    private final Bundle mExtras;

    public LoginEvent(boolean loggedIn, Bundle extras) {
        mLoggedIn = loggedIn;
        mExtras = extras;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
