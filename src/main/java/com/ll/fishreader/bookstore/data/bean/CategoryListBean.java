/*
 * Gson target that holds the category tags and the book items of one book list result, read from
 * the JSON keys category and list. Either list stays null when its key is absent.
 */
package com.ll.fishreader.bookstore.data.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookItem;

import java.util.List;

public class CategoryListBean {
    @SerializedName("category")
    private List<CategoryTag> category;
    @SerializedName("list")
    private List<BookItem> list;

    public List<CategoryTag> getCategory() {
        return category;
    }

    public void setCategory(List<CategoryTag> category) {
        this.category = category;
    }

    public List<BookItem> getList() {
        return list;
    }

    public void setList(List<BookItem> list) {
        this.list = list;
    }
}
