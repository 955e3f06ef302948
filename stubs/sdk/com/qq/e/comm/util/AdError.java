// Stand-in for the second ad SDK's error object, as passed to onNoAD by the stand-in loader.
package com.qq.e.comm.util;

public class AdError {
    /**
     * Unlike the real class, no getters expose these.
     */
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
