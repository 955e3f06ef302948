/*
 * Pairs an ad object with the reporter used for its request statistics, so the request count can
 * be recorded on the reporter while the ad itself is passed around.
 */
package com.ll.fishreader.pangolin;

import android.support.annotation.NonNull;

/**
 * 包含统计代理类的广告包装类，用于差异化上报
 */
public class AdWrapper<T> {
    private T value;
    private AdRequestReporter reporter;

    public AdWrapper(@NonNull T value, @NonNull AdRequestReporter reporter) {
        this.value = value;
        this.reporter = reporter;
    }

    /**
     * Stores the count on the shared reporter, which uses it later in reportNoCupage.
     */
    public void setRequestCount(int requestCount) {
        reporter.setRequestCount(requestCount);
    }

    @NonNull
    public T getValue() {
        return value;
    }
}
