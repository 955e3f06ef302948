/*
 * Holds the parsed catalogue. All fields but chapterIds come from the response, and only chapters
 * and chapterIds can be set afterwards.
 */
package com.ll.fishreader.bookdetail.bean;

import com.ll.fishreader.model.bean.Chapter;

import java.util.List;

/**
 * A book's catalogue: the chapters, their source, the chapter to open and the free-chapter points.
 */
public class BookChapterInfo {
    private List<Chapter> chapters;
    /** The book source the chapters come from. */
    private String from;
    /** The chapter to open. */
    private String chapterId;
    private List<String> userLostPoints;
    /**
     * pointStep and pointTimes stay 0 when the response leaves them out.
     */
    private int pointStep;
    private int pointTimes;
    /** Indices of the free chapters, worked out on the client. */
    private transient List<Integer> chapterIds;

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Replaces the list reference, so getChapters returns the same list object the caller passed.
     */
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public String getFrom() {
        return from;
    }

    public String getChapterId() {
        return chapterId;
    }

    public List<String> getUserLostPoints() {
        return userLostPoints;
    }

    public int getPointStep() {
        return pointStep;
    }

    public int getPointTimes() {
        return pointTimes;
    }

    /**
     * Null until setChapterIds is called, since Gson skips transient fields when parsing.
     */
    public List<Integer> getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(List<Integer> chapterIds) {
        this.chapterIds = chapterIds;
    }
}
