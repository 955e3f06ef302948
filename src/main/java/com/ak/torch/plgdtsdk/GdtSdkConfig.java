/*
 * Supplies the fixed SDK version string and platform identifier that the shared SDK configuration
 * reports for this ad platform.
 */
package com.ak.torch.plgdtsdk;

import android.support.annotation.Keep;

import com.ak.torch.base.config.BaseSdkConfig;

/**
 * SDK配置信息
 */
@Keep
public class GdtSdkConfig extends BaseSdkConfig {

    @Override
    public final String getSdkVersion() {
        return "4.7.30743";
    }

    @Override
    public final int getPlatformId() {
        return 16;
    }
}
