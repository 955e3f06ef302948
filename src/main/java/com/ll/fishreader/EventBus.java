package com.ll.fishreader;

/**
 * Another name of {@link RxBus}.
 */
public class EventBus {
    public static RxBus getDefault() { return RxBus.getInstance(); }
}
