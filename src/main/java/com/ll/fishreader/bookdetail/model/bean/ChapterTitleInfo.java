/*
 * Pairs an index with a title; both are fixed at construction and can only be read afterwards.
 */
package com.ll.fishreader.bookdetail.model.bean;

/**
 * A new title for the chapter at index.
 */
public class ChapterTitleInfo {
    private int index;
    private String title;

    public ChapterTitleInfo(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
