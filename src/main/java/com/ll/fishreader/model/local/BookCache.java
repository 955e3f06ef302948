/*
 * Saves one chapter's text to the file that ChapterFiles gives for the book id, chapter id and
 * title. The single instance is made with double-checked locking on a volatile field.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.utils.ChapterFiles;
import com.ll.fishreader.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes downloaded chapter text to the chapter's file.
 */
public class BookCache {
    private static final String TAG = "BookCache";
    private static volatile BookCache sInstance;

    private BookCache() {
    }

    public static BookCache getInstance() {
        if (sInstance == null) {
            synchronized (BookCache.class) {
                if (sInstance == null) {
                    sInstance = new BookCache();
                }
            }
        }
        return sInstance;
    }

    public void put(String bookId, String chapterId, String title, String content) {
        File file = ChapterFiles.getChapterFile(bookId, chapterId, title, true);
        // FileOutputStream without append replaces any earlier text in the file, and
        // try-with-resources closes the writer on every path.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content);
        } catch (IOException e) {
            // The failure is only logged, so the caller gets no sign that the chapter was not
            // saved.
            LogUtil.error(TAG, e);
        }
    }
}
