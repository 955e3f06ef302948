/*
 * Base for item templates that carry one book: Gson deserializes the whole item JSON into a Book.
 */
package com.ll.fishreader.modulation.protocol.base;

import com.google.gson.Gson;
import com.ll.fishreader.model.bean.Book;

import org.json.JSONObject;

public abstract class BookTemplateItemBase extends TemplateItemBase {

    private Book bookDetailBean;

    public Book getBookDetailBean() {
        return bookDetailBean;
    }

    /**
     * Returns true in both cases. When Gson throws, the previous bookDetailBean is kept, which is
     * null on a fresh item.
     */
    @Override
    protected boolean parseItemAttr(JSONObject item) {
        Book bookDetailBean = null;
        try {
            bookDetailBean = new Gson().fromJson(item.toString(), Book.class);
        } catch (Throwable ignore) {
            return true;
        }
        this.bookDetailBean = bookDetailBean;
        return true;
    }
}
