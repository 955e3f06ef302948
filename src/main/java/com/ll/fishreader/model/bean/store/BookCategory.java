/*
 * Holds the store's category tags by gender. SerializedName ties each list to its JSON key, so the
 * fields can be renamed safely; a missing key leaves its list null.
 */
package com.ll.fishreader.model.bean.store;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.bookstore.data.bean.CategoryTag;

import java.util.List;

/**
 * Categories of the book store, one list per gender: {"male": [tag...], "female": [tag...]}.
 */
public class BookCategory {
    @SerializedName("male")
    private List<CategoryTag> male;
    @SerializedName("female")
    private List<CategoryTag> female;

    public List<CategoryTag> getMale() {
        return male;
    }

    public List<CategoryTag> getFemale() {
        return female;
    }
}
