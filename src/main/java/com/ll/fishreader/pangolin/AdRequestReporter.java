/*
 * Base class for ad request reporting: a subclass supplies the ad id, and the stored request count
 * is sent together with the returned count in one event.
 */
package com.ll.fishreader.pangolin;

import com.ll.fishreader.stat.EventReporter;

/**
 * 广告请求的上报代理类，实现不同广告的差异化统计
 */
public abstract class AdRequestReporter {
    /**
     * Stays 0 until setRequestCount is called, usually through AdWrapper.
     */
    private int requestCount;

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    /**
     * Sends the last request count stored by setRequestCount next to returnNum, so the count must
     * be set before this call.
     */
    public void reportNoCupage(int returnNum) {
        EventReporter.create("adqq")
                .setPage("nocupage")
                .putString("ad_id", getAdId())
                .putInt("req_num", requestCount)
                .putInt("ret_num", returnNum)
                .report();
    }

    /**
     * Each ad type supplies its own id, which is what keeps the reported events apart.
     */
    public abstract String getAdId();
}
