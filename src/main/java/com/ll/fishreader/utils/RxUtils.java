/*
 * Moves a Single's work to the io scheduler and delivers its result on the Android main thread.
 */
package com.ll.fishreader.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stream transformers: work on the io scheduler, results on the main thread (use with compose).
 */
public class RxUtils {
    /**
     * The signature matches SingleTransformer, so it can be passed as
     * compose(RxUtils::toSimpleSingle).
     */
    public static <T> SingleSource<T> toSimpleSingle(Single<T> upstream) {
        // subscribeOn picks where the upstream work runs, and observeOn switches delivery to the
        // main thread after it.
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
