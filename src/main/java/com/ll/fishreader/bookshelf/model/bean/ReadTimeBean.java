/*
 * Holds a minute count filled only by parsing; it has no setter and defaults to 0.
 */
package com.ll.fishreader.bookshelf.model.bean;

/**
 * How long the reader has read today.
 */
public class ReadTimeBean {
    private int readMinutes;

    public int getReadMinutes() {
        return readMinutes;
    }
}
