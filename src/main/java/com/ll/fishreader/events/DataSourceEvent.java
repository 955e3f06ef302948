/*
 * Immutable message holding only the book id given to its constructor.
 */
package com.ll.fishreader.events;

/**
 * Posted on the RxBus when the server answers a chapter with another book id than asked for.
 */
public class DataSourceEvent {
    private final String mBookId;

    public DataSourceEvent(String bookId) {
        mBookId = bookId;
    }
}
