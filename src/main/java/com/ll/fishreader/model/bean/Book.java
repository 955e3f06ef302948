/*
 * Gson model of a server book, read only through getters. getCollBook copies the fields the shelf
 * and reader need into a new CollBookBean, flattening tags and merging the two finished flags.
 * exposed is client-side state; being transient, it is dropped by Java serialization, and Gson
 * also skips transient fields by default.
 */
package com.ll.fishreader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server sends it (Gson reads the field names). Serializable so a list of books can
 * travel in an Intent.
 */
public class Book implements Serializable {
    private String id;
    private String title;
    private String author;
    private String cover;
    private String intro;
    private String shortIntro;
    private String shareTitle;
    private String categoryName;
    private String subCategoryName;
    private String majorCate;
    private String minorCate;
    /** 0 while the book is being serialized, any other value when finished. */
    private int status;
    /**
     * A second finished flag; getCollBook treats the book as finished if this or status is
     * non-zero.
     */
    private int isOver;
    private long wordCount;
    /**
     * Boxed, so a missing score stays null instead of 0.
     */
    private Float score;
    private long popularity;
    private long readerCount;
    private int chapterCount;
    private String updateTime;
    private List<String> tags;
    /** Fields a list row must not show: "score", "isOver", "author", "majorCate", ... */
    private List<String> excludedFields;
    private List<String> downloadUrls;
    private boolean legal;
    private String copyrightCpId;
    private String operationCpId;

    /** Client side only: the exposure of this item was reported. */
    public transient boolean exposed;

    public String getId() {
        return id;
    }

    /** The same id as getId. */
    public String getBookId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public String getIntro() {
        return intro;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getMajorCate() {
        return majorCate;
    }

    public String getMinorCate() {
        return minorCate;
    }

    public int getStatus() {
        return status;
    }

    public int getIsOver() {
        return isOver;
    }

    public long getWordCount() {
        return wordCount;
    }

    public Float getScore() {
        return score;
    }

    public long getPopularity() {
        return popularity;
    }

    public long getReaderCount() {
        return readerCount;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getExcludedFields() {
        return excludedFields;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public boolean isLegal() {
        return legal;
    }

    /**
     * The book as the shelf and the reader know it. Tags are joined with spaces; the book counts
     * as finished when either status or isOver says so.
     */
    public CollBookBean getCollBook() {
        // A fresh bean is built on every call, so setting its fields does not touch this Book.
        CollBookBean bean = new CollBookBean();
        bean.id = id;
        bean.title = title;
        bean.author = author;
        bean.cover = cover;
        bean.intro = intro;
        // Null tags become an empty string, and the list a, b becomes "a b".
        bean.tags = tags == null ? "" : android.text.TextUtils.join(" ", tags);
        // Example: status 0 with isOver 1 gives finishState 1; only both zero gives 0.
        bean.finishState = status != 0 || isOver != 0 ? 1 : 0;
        bean.copyrightCpId = copyrightCpId;
        bean.operationCpId = operationCpId;
        return bean;
    }
}
