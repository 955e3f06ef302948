/*
 * An immutable pair of status and code that a web page reports.
 */
package com.ll.fishreader.webview.event;

/**
 * A status a web page reports through the RxBus: status 0 with code 999 means free-ad time was
 * granted.
 */
public class StatusEvent {
    private final int mStatus;
    private final int mCode;

    public StatusEvent(int status, int code) {
        mStatus = status;
        mCode = code;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getCode() {
        return mCode;
    }
}
