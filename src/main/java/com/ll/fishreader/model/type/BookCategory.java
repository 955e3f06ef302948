/*
 * Book-list sort keys, each carrying one lowercase string; getValue and getType return that same
 * string, so a row's sortType always equals the request type.
 */
package com.ll.fishreader.model.type;

/**
 * The sorts of a book list. getType is the list's "type" request value; getValue is what a list
 * row carries as its sortType.
 */
public enum BookCategory {
    HOT("hot"),
    NEW("new"),
    COLLECTION("collection"),
    SCORE("score"),
    HOTSEARCH("hotsearch"),
    POPULAR("popular"),
    SOARING("soaring"),
    RETAIN("retain");

    private final String value;

    BookCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return value;
    }
}
