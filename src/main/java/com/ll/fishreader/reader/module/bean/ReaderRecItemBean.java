/*
 * Holds one recommended book as the reader receives it, with read-only getters, and converts it
 * into the CollBookBean that opening a book needs.
 */
package com.ll.fishreader.reader.module.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ll.fishreader.model.bean.CollBookBean;

/**
 * One recommended book in the reader.
 */
public class ReaderRecItemBean {
    private String bookId;
    private String bookName;
    private String cover;
    private String image;
    private String desc;
    private String chapterDesc;
    private int chapterIndex;
    private String majorCategory;
    private String minorCategory;
    private int readerCount;
    private String attr;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getCover() {
        return cover;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }

    public String getChapterDesc() {
        return chapterDesc;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getMajorCategory() {
        return majorCategory;
    }

    public String getMinorCategory() {
        return minorCategory;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public String getAttr() {
        return attr;
    }

    /** The book as the reader opens it: not on the shelf. */
    public CollBookBean toCollBookBean() {
        // Only id, title, cover and intro go into the JSON, so image, chapterIndex, categories,
        // readerCount and attr are lost. A null field becomes a JSON null and leaves that property
        // unset in the bean.
        JsonObject json = new JsonObject();
        json.addProperty("id", bookId);
        json.addProperty("title", bookName);
        json.addProperty("cover", cover);
        json.addProperty("intro", desc);
        // The JSON keys must match the names Gson uses for CollBookBean's fields, or Gson skips
        // those values.
        CollBookBean book = new Gson().fromJson(json, CollBookBean.class);
        book.initDefaults();
        return book;
    }
}
