package com.ll.fishreader.login.router.model;

/**
 * {@link com.ll.fishreader.login.model.bean.LoginParams} built as from (the success action) and
 * url (the router url).
 */
public class LoginParams extends com.ll.fishreader.login.model.bean.LoginParams {

    public static class LoginParamsBuilder {
        private final LoginParams mParams = new LoginParams();

        public LoginParamsBuilder setFrom(String successAction) {
            mParams.set(successAction, null, null);
            return this;
        }

        public LoginParamsBuilder setUrl(String url) {
            mParams.set(null, url, null);
            return this;
        }

        public LoginParams build() {
            return mParams;
        }
    }
}
