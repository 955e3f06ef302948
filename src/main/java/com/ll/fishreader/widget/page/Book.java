/*
 * Plain data holder for one chapter: book and chapter ids, title, link, source, a marked flag and
 * chapter-end template fields, each with its own accessor. It meets ChapterInfo through getBookId
 * and getChapterId. getId and getLabel return the chapter id and the title under other names, so
 * callers that use those names read the same fields.
 */
package com.ll.fishreader.widget.page;

/**
 * One chapter of the open book as the page engine sees it.
 */
public class Book implements ChapterInfo {
    private String bookId;
    private String chapterId;
    private String title;
    private String link;
    private String bookSource;
    private boolean marked;
    // 章节尾模板
    private boolean templateBook;
    /**
     * Stored and returned as given; nothing here checks it against templateBook.
     */
    private int templateType;
    private String templateId;

    @Override
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Same as the chapter id.
     */
    public String getId() {
        // Shares the chapter id field, so setChapterId changes what this returns.
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The label shown for this chapter: its title.
     */
    public String getLabel() {
        // Shares the title field, so setTitle changes the label too.
        return title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isTemplateBook() {
        return templateBook;
    }

    public void setTemplateBook(boolean templateBook) {
        this.templateBook = templateBook;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
