/*
 * Holds one book's reading position as plain fields that Gson turns into JSON. BookShelfManager
 * stores that JSON under "record_" plus the book id, and ReadRecordManager loads it, updates it
 * and saves it again on every page turn. Gson writes every field, so finished and saveState are
 * also kept in the stored JSON.
 */
package com.ll.fishreader.model.bean;

/**
 * Where the reader stopped in a book.
 */
public class BookRecordBean {
    private String bookId;
    private String bookName;
    private String bookSource;
    /**
     * The chapter index in the book's chapter list, as ReadRecordManager passes it.
     */
    private int chapter;
    private String chapterLink;
    private String chapterTitle;
    /**
     * Copied from TxtPage.position; stays 0 on a new record until a page is given.
     */
    private int pagePos;
    /**
     * Copied from TxtPage.textPosition, and kept the same way as pagePos.
     */
    private int textPosition;
    private int finished;
    private int saveState;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    public int getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(int textPosition) {
        this.textPosition = textPosition;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }
}
