/*
 * Holds the response of the "more" book request, where Gson maps the JSON "data" array to Book
 * objects; the list stays null when the key is absent.
 */
package com.ll.fishreader.modulation.model.bean.packages;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.Book;

import java.util.List;

public class ModulationDisplayMorePackage {
    @SerializedName("data")
    List<Book> bookDetailBeanList;

    public List<Book> getBookDetailBeanList() {
        return bookDetailBeanList;
    }
}
