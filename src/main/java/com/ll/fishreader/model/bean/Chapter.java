/*
 * Holds one catalogue entry that Gson fills, and serves it to the page widget through ChapterInfo.
 * BookShelfManager groups saved chapters by getBookId, so a chapter parsed without a book id must
 * get one through setBookId before it is saved. Fields missing from the JSON keep Java defaults:
 * null, false or 0.
 */
package com.ll.fishreader.model.bean;

import com.ll.fishreader.widget.page.ChapterInfo;

/**
 * One entry of a book's catalogue (Gson reads chapterId, name, bookId, link, and the chapter-end
 * template: templateBook, templateType, templateId); also named BookChapterBean.
 */
public class Chapter implements ChapterInfo {
    private String chapterId;
    private String name;
    private String bookId;
    private String link;
    private boolean templateBook;
    private int templateType;
    private String templateId;

    public String getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Lets the caller tag chapters with their book, since BookShelfManager.saveBookChapters uses
     * this id as the storage key.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /** The chapter's address for the content request. */
    public String getLink() {
        return link;
    }

    /** The same text as getName. */
    public String getTitle() {
        return name;
    }

    public boolean isTemplateBook() {
        return templateBook;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getTemplateId() {
        return templateId;
    }
}
