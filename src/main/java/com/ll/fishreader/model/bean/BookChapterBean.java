package com.ll.fishreader.model.bean;

/**
 * One entry of a book's catalogue under its other name; the fields sit in Chapter.
 */
public class BookChapterBean extends Chapter {
}
