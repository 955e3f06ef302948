/*
 * Builders fill a LoginParams. Builder sets its fields directly. LoginParamsBuilder wraps a
 * Builder, mapping setFrom to the success action and setUrl to the router url. build hands out the
 * builder's one instance rather than a copy.
 */
package com.ll.fishreader.login.model.bean;

import android.os.Bundle;

/**
 * Options of one login: what to do on success ("success_router_jump" opens routerUrl) and extras
 * handed back in the LoginEvent. Built with {@link Builder}, or with {@link LoginParamsBuilder}
 * under the names from (the success action) and url (the router url).
 */
public class LoginParams {
    private String successAction;
    private String routerUrl;
    private Bundle extras;

    public static class Builder {
        /**
         * One LoginParams per builder, filled in place by each setter.
         */
        private final LoginParams mParams = new LoginParams();

        public Builder setSuccessAction(String action) {
            mParams.successAction = action;
            return this;
        }

        public Builder setRouterUrl(String url) {
            mParams.routerUrl = url;
            return this;
        }

        public Builder withExtras(Bundle extras) {
            mParams.extras = extras;
            return this;
        }

        public LoginParams build() {
            return mParams;
        }
    }

    public static class LoginParamsBuilder {
        /**
         * Delegates to an inner Builder so both builder styles share one way of filling the
         * fields.
         */
        private final Builder mBuilder = new Builder();

        public LoginParamsBuilder setFrom(String successAction) {
            mBuilder.setSuccessAction(successAction);
            return this;
        }

        public LoginParamsBuilder setUrl(String url) {
            mBuilder.setRouterUrl(url);
            return this;
        }

        public LoginParams build() {
            return mBuilder.build();
        }
    }
}
