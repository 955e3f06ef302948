/*
 * Turns the page now shown into a BookRecordBean through BookShelfManager, loading the stored
 * record, changing it and writing it back.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.model.bean.BookRecordBean;
import com.ll.fishreader.widget.page.Book;
import com.ll.fishreader.widget.page.TxtPage;

/**
 * Keeps the page last shown of each book, so the reading record follows every page turn.
 */
public class ReadRecordManager {
    private static volatile ReadRecordManager sInstance;

    private ReadRecordManager() {
    }

    public static ReadRecordManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadRecordManager();
                }
            }
        }
        return sInstance;
    }

    /** Updates the book's stored record with the chapter and page now shown. */
    public void saveRecord(Book book, int chapter, TxtPage page) {
        BookShelfManager manager = BookShelfManager.getInstance();
        BookRecordBean record = manager.getBookRecord(book.getBookId());
        // With no stored record a new one is built; fields not set below keep their stored values,
        // or Java defaults on a new record.
        if (record == null) {
            record = new BookRecordBean();
            record.setBookId(book.getBookId());
        }
        record.setChapter(chapter);
        // The title, link and source are read from the Book argument.
        record.setChapterTitle(book.getTitle());
        record.setChapterLink(book.getLink());
        record.setBookSource(book.getBookSource());
        // With a null page the stored page and text positions are kept unchanged; a new record
        // keeps 0.
        if (page != null) {
            record.setPagePos(page.position);
            record.setTextPosition(page.textPosition);
        }
        // The write goes through apply(), so reading it back at once gives the new record.
        manager.saveBookRecord(record);
    }
}
