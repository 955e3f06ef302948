/*
 * Gson model of the book-by-major-id reply; only the data object is mapped, and other top-level
 * members are ignored.
 */
package com.ll.fishreader.bookstore.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /Rank/getBookByMajorId: {"data": {"category": [...], "list": [...]}}.
 */
public class BookListResponse {
    @SerializedName("data")
    private CategoryListBean data;

    public CategoryListBean getData() {
        return data;
    }
}
