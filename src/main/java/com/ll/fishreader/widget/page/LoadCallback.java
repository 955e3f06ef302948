/*
 * Single-method callback that receives the finished LoadRequest itself, so one listener can serve
 * several requests.
 */
package com.ll.fishreader.widget.page;

/**
 * Told when a {@link LoadRequest} has finished.
 */
public interface LoadCallback {
    void onChapterLoaded(LoadRequest request);
}
