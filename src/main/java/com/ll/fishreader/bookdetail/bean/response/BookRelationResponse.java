/*
 * A single list parsed from the response; getData returns null when the data key is absent.
 */
package com.ll.fishreader.bookdetail.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.Book;

import java.util.List;

/**
 * Books related to a book: {"data": [Book, ...]}.
 */
public class BookRelationResponse {
    @SerializedName("data")
    private List<Book> data;

    public List<Book> getData() {
        return data;
    }
}
