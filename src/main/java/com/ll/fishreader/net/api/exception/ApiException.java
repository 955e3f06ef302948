/*
 * Unchecked exception that carries a server result code and an optional payload along with its
 * message.
 */
package com.ll.fishreader.net.api.exception;

/**
 * A server answer with a non-success code; data is the payload that came with it, if any.
 */
public class ApiException extends RuntimeException {
    /**
     * The code and the data are fixed when the exception is built.
     */
    private final int mCode;
    private final Object mData;

    public ApiException(int code, String message, Object data) {
        super(message);
        mCode = code;
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public Object getData() {
        return mData;
    }
}
