/*
 * Gson model of one sub-category tag, read through the @SerializedName keys; the setters also let
 * code build or edit tags directly.
 */
package com.ll.fishreader.bookstore.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-category chip: {"id": "...", "name": "..."}.
 */
public class CategoryTag {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
