/*
 * Immutable RxBus message that carries only the id of the book whose cache advanced.
 */
package com.ll.fishreader.event;

/**
 * Posted on the RxBus when the offline cache of a book makes progress.
 */
public class CacheProgressEvent {
    private final String mBookId;

    public CacheProgressEvent(String bookId) {
        mBookId = bookId;
    }

    public String getBookId() {
        return mBookId;
    }
}
