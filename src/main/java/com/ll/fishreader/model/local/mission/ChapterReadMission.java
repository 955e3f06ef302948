/*
 * Subclass of ReadChaptersMission that passes the chapter total through unchanged; create builds
 * its message from the book id and chapter number with the inherited chapterKey.
 */
package com.ll.fishreader.model.local.mission;

import com.ll.fishreader.model.mission.ReadChaptersMission;

/**
 * The new-user gift's chapter mission as the reader names it; its snapshot key is this class.
 */
public class ChapterReadMission extends ReadChaptersMission {

    public ChapterReadMission(int totalChapters) {
        super(totalChapters);
    }

    /** The message that records one read chapter. */
    public static String create(String bookId, int chapter) {
        return chapterKey(bookId, chapter);
    }
}
