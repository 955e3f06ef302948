/*
 * Holds one recommendation answer: style, type, title, rcSource and the list of ReaderRecItemBean
 * items, read-only with no setters.
 */
package com.ll.fishreader.reader.module.bean;

import java.util.List;

/**
 * Books recommended at a chapter end or on leaving the reader. type: 1 one book, 2 two books,
 * 3 next-chapter teaser, 4 image.
 */
public class RecommendResponse {
    private int style;
    private int type;
    private String title;
    private int rcSource;
    private List<ReaderRecItemBean> items;

    public int getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getRcSource() {
        return rcSource;
    }

    public List<ReaderRecItemBean> getItems() {
        return items;
    }
}
