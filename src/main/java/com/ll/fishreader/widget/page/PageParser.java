/*
 * Lays out a chapter's text, read through a BufferedReader, into a list of pages, and keeps
 * finished pages in an LRU cache keyed by string.
 */
package com.ll.fishreader.widget.page;

import android.util.LruCache;

import java.io.BufferedReader;
import java.util.List;

/**
 * Lays out the text of one chapter into pages.
 */
public interface PageParser {
    List<TxtPage> parse(Book book, BufferedReader br, boolean useParseCache);

    void setSize(int width, int height);

    /**
     * Takes over the pages another parser has already laid out for the chapters this one caches.
     */
    void takeCacheFrom(PageParser lastParser);

    LruCache<String, List<TxtPage>> getCache();
}
