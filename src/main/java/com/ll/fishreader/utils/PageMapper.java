package com.ll.fishreader.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Runs chapter page parsing off the main thread (another name of {@link RxUtils#toSimpleSingle}).
 */
public class PageMapper {
    public static <T> SingleSource<T> map(Single<T> upstream) { return RxUtils.toSimpleSingle(upstream); }
}
