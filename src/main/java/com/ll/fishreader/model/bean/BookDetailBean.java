package com.ll.fishreader.model.bean;

/**
 * The book detail under its older name; the fields are those of Book.
 */
public class BookDetailBean extends Book {
}
