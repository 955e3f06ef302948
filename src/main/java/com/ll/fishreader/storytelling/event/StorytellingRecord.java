/*
 * Carries the book id and the new chapter's index into the storytelling manager's chapter list.
 */
package com.ll.fishreader.storytelling.event;

/**
 * Posted on the RxBus when storytelling moves to another chapter.
 */
public class StorytellingRecord {
    public String bookId;
    public int chapterIndex;

    public StorytellingRecord(String bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
}
