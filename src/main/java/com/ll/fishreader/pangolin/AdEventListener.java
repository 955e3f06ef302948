/*
 * Callback contract for passing a single ad event name as a string.
 */
package com.ll.fishreader.pangolin;

public interface AdEventListener {
    @Deprecated
    void onAdEvent(String event);
}
