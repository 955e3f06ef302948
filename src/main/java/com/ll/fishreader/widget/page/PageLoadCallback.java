/*
 * Narrows the general load callback to chapter tasks: the default onChapterLoaded casts each
 * request and hands it to onPageLoaded.
 */
package com.ll.fishreader.widget.page;

/**
 * Told when a chapter load task has finished.
 */
public interface PageLoadCallback extends LoadCallback {
    void onPageLoaded(ChapterLoadTask task);

    @Override
    default void onChapterLoaded(LoadRequest request) {
        // Every request the page engine starts is a ChapterLoadTask.
        onPageLoaded((ChapterLoadTask) request);
    }
}
