/*
 * Listener of a book cache task, told each chapter's index and percentage, then completion or
 * failure.
 */
package com.ll.fishreader.model.local.cache;

/**
 * Progress of a whole-book chapter cache task; taskId is the book id.
 */
public interface ChapterCacheCallback {
    void onComplete(String taskId);

    void onProgress(String taskId, int index, int progress);

    void onError(Exception e);
}
