/*
 * Holds a title and its recommended books; BookRepository.getRecommendBooks delivers it from
 * /Reader/recommendBooks.
 */
package com.ll.fishreader.reader.model.bean;

import com.ll.fishreader.model.bean.Book;

import java.util.List;

/**
 * Books recommended on a reader page, under a title.
 */
public class ChapterResult {
    private String title;
    private List<Book> books;

    public String getTitle() {
        return title;
    }

    public List<Book> getBooks() {
        return books;
    }
}
