/*
 * Holds one tag's id and shown name, which Gson fills from the server's tag lists.
 */
package com.ll.fishreader.model.bean;

/**
 * An interest tag a reader can choose.
 */
public class BookSortBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
