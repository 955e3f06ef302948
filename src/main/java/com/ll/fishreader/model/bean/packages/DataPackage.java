/*
 * Wraps every server answer. The explicit SerializedName tags fix the JSON keys, so the fields can
 * be renamed without breaking parsing.
 */
package com.ll.fishreader.model.bean.packages;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.net.api.exception.ApiException;

/**
 * The server's answer: {"code": 0, "msg": "...", "data": ...}. A code other than 0 is a failure.
 */
public class DataPackage<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    /** The data, or an ApiException carrying the code when the answer is a failure. */
    public T getDataOrThrow() {
        // A code of 1001, for example, throws ApiException(1001, msg, data). A code of 0 returns
        // data, even when data is null.
        if (code != 0) {
            throw new ApiException(code, msg, data);
        }
        return data;
    }
}
