/*
 * Gson envelope whose data key holds the BookCategory that the repository's fetchCategories
 * unwraps.
 */
package com.ll.fishreader.bookstore.data.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.store.BookCategory;

public class CategoryResponse {
    @SerializedName("data")
    private BookCategory data;

    public BookCategory getData() {
        return data;
    }

}
