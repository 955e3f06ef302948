package com.ll.fishreader.model.bean;

/**
 * One entry of a book's catalogue (Gson reads chapterId, name, bookId, link); the fields sit in
 * BookChapterBean, its other name.
 */
public class Chapter extends BookChapterBean {
}
