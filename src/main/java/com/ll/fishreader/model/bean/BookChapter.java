/*
 * Gson model of one chapter's text together with the book id the server says it belongs to, read
 * only through getters.
 */
package com.ll.fishreader.model.bean;

/**
 * The text of one chapter as the server sends it.
 */
public class BookChapter {
    private String bookId;
    private String content;

    public String getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }
}
