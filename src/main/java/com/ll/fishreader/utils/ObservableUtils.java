package com.ll.fishreader.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Another name of {@link RxUtils}.
 */
public class ObservableUtils {
    public static <T> SingleSource<T> transform(Single<T> upstream) { return RxUtils.toSimpleSingle(upstream); }

    public static <T> ObservableSource<T> transform(Observable<T> upstream) { return RxUtils.toSimpleObservable(upstream); }
}
