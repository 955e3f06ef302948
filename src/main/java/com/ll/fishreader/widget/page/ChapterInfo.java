/*
 * The two ids the chapter text request reads from a chapter. Book implements it.
 */
package com.ll.fishreader.widget.page;

/**
 * What the chapter-text request needs of a chapter.
 */
public interface ChapterInfo {
    String getBookId();

    String getChapterId();
}
