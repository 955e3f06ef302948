package com.ll.fishreader.login.model.bean;

import android.os.Bundle;

/**
 * Options of one login: what to do on success ("success_router_jump" opens routerUrl) and extras
 * handed back in the LoginEvent.
 */
public class LoginParams {
    private String successAction;
    private String routerUrl;
    private Bundle extras;

    protected void set(String successAction, String routerUrl, Bundle extras) {
        if (successAction != null) this.successAction = successAction;
        if (routerUrl != null) this.routerUrl = routerUrl;
        if (extras != null) this.extras = extras;
    }

    public static class Builder {
        private final LoginParams mParams = new LoginParams();

        public Builder setSuccessAction(String action) {
            mParams.set(action, null, null);
            return this;
        }

        public Builder setRouterUrl(String url) {
            mParams.set(null, url, null);
            return this;
        }

        public Builder withExtras(Bundle extras) {
            mParams.set(null, null, extras);
            return this;
        }

        public LoginParams build() {
            return mParams;
        }
    }
}
