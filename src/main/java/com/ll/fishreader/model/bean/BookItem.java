/*
 * Gson model of one row in a category book list, read only through getters; reported is client
 * state, transient, so Java serialization and, by default, Gson skip it.
 */
package com.ll.fishreader.model.bean;

/**
 * A book row of a category list.
 */
public class BookItem {
    private String id;
    private String title;
    private String author;
    private String cover;
    private String brief;
    private String category;
    /** The sort the row belongs to; equals BookCategory.getValue() of that sort. */
    private String sortType;
    private float popularity;
    private float collectionCount;
    private int desMessageCount;
    /**
     * A primitive float, so a missing score reads as 0, unlike Book's boxed score.
     */
    private float score;
    private String updateTime;

    /** Client side only: the exposure of this row was reported. */
    public transient boolean reported;

    public String getId() {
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

    public String getBrief() {
        return brief;
    }

    public String getCategory() {
        return category;
    }

    public String getSortType() {
        return sortType;
    }

    public float getPopularity() {
        return popularity;
    }

    public float getCollectionCount() {
        return collectionCount;
    }

    public int getDesMessageCount() {
        return desMessageCount;
    }

    public float getScore() {
        return score;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
