/*
 * Plain event with one public flag, true when the page becomes visible and false when it is
 * hidden.
 */
package com.ll.fishreader.modulation.event;

/**
 * Posted on RxBus with the adapter's hash code when the adapter's page is shown or hidden.
 */
public class OnAdapterStateChangeEvent {
    public boolean isVisibleToUser;

    public OnAdapterStateChangeEvent(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }
}
