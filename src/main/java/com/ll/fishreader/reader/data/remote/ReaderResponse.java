package com.ll.fishreader.reader.data.remote;

/**
 * The server's answer wrapper: {"data": ...}.
 */
public class ReaderResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
