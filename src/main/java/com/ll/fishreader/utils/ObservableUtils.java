package com.ll.fishreader.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Another name of {@link RxUtils}.
 */
public class ObservableUtils {
    public static <T> SingleSource<T> transform(Single<T> upstream) { return RxUtils.toSimpleSingle(upstream); }
}
