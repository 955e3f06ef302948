/*
 * Chapter loader tied to a Book. It gives LoadRequest the chapter, the chapter's book id, the
 * callback and the parser, then reports the request's state through getStatus.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.NonNull;

/**
 * Loads and lays out one chapter for the page engine: the local chapter file first, then the
 * server (see {@link LoadRequest}).
 */
public class ChapterLoadTask extends LoadRequest {

    /**
     * @param bookName name of the book; the chapter files are found by the chapter's book id
     */
    public ChapterLoadTask(@NonNull Book chapter, String bookName, @NonNull PageLoadCallback callback, @NonNull PageParser parser) {
        // The book id is read from the chapter itself, so the Book must have it set before the
        // task is built.
        super(chapter, chapter.getBookId(), callback, parser);
    }

    /**
     * @return 0 idle (a preload that found no local text), 1 loading, 2 loaded, 3 error, 4 empty
     */
    public int getStatus() {
        return getState();
    }
}
