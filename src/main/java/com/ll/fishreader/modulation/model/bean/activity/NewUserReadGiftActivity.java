/*
 * Gson-mapped bean for the new-user read-gift activity, carrying the dialog's title, description,
 * cover and gifted book plus display counts and timing values. Each field is read from the JSON
 * key named in its SerializedName, so renaming a Java field keeps parsing intact, while changing a
 * key breaks it. Plain getters and setters expose every field without checks.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.Book;

/**
 * 新用户阅读赠书运营活动
 */
public class NewUserReadGiftActivity extends AbstractActivity {

    /**
     * The Java name differs from the JSON key title; Gson matches on the annotation, so keep the
     * annotation when renaming the field.
     */
    @SerializedName("title")
    private String titleGift; // 标题

    @SerializedName("desc")
    private String desc; // 描述

    @SerializedName("book_id")
    private String bookId; // 赠书id

    /**
     * Numeric fields stay 0 when their key is absent from the JSON, because Gson leaves unmatched
     * primitive fields at their default.
     */
    @SerializedName("day_show_times")
    private int dayShowTimes; // 当日展示次数

    @SerializedName("read_chapter")
    private int readChapter; // 阅读的章节数

    @SerializedName("read_time")
    private int readTime; // 阅读时长

    /**
     * Holds the full book object; ShowNewUserReadGiftStart shows the dialog only when this is
     * non-null, while bookId is a separate string.
     */
    @SerializedName("book")
    private Book bookBean;

    @SerializedName("cover")
    private String cover; // 封面

    @SerializedName("show_days")
    private int showDays; // 展示天数

    @SerializedName("show_after_minutes")
    private int showAfterMinutes; // 若干分钟之后才显示

    public Book getBookBean() {
        return bookBean;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCover() {
        return cover;
    }

    public int getDayShowTimes() {
        return dayShowTimes;
    }

    public String getDesc() {
        return desc;
    }

    public int getReadChapter() {
        return readChapter;
    }

    public int getReadTime() {
        return readTime;
    }

    public int getShowAfterMinutes() {
        return showAfterMinutes;
    }

    public int getShowDays() {
        return showDays;
    }

    public String getTitleGift() {
        return titleGift;
    }

    public void setBookBean(Book bookBean) {
        this.bookBean = bookBean;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDayShowTimes(int dayShowTimes) {
        this.dayShowTimes = dayShowTimes;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setReadChapter(int readChapter) {
        this.readChapter = readChapter;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public void setShowAfterMinutes(int showAfterMinutes) {
        this.showAfterMinutes = showAfterMinutes;
    }

    public void setShowDays(int showDays) {
        this.showDays = showDays;
    }

    public void setTitleGift(String titleGift) {
        this.titleGift = titleGift;
    }
}
