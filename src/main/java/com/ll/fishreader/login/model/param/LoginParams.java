package com.ll.fishreader.login.model.param;

import android.os.Bundle;

/**
 * {@link com.ll.fishreader.login.model.bean.LoginParams} built with extras only.
 */
public class LoginParams extends com.ll.fishreader.login.model.bean.LoginParams {

    public static class Builder {
        private final LoginParams mParams = new LoginParams();

        public Builder withExtras(Bundle extras) {
            mParams.set(null, null, extras);
            return this;
        }

        public LoginParams build() {
            return mParams;
        }
    }
}
