/*
 * Holds two lists that Gson fills; each list is null when its key is missing.
 */
package com.ll.fishreader.model.bean.packages;

import com.ll.fishreader.model.bean.BookSortBean;

import java.util.List;

/**
 * The interest tags, one list per gender.
 */
public class BookSortPackage {
    private List<BookSortBean> maleTags;
    private List<BookSortBean> femaleTags;

    public List<BookSortBean> getMaleTags() {
        return maleTags;
    }

    public List<BookSortBean> getFemaleTags() {
        return femaleTags;
    }
}
