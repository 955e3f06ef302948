package com.ll.fishreader.widget.page.templates.bookcard;

/**
 * Posted when the books of a book card have loaded.
 */
public class BookCardLoadedEvent {
}
