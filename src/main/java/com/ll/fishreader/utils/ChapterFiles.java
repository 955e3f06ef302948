/*
 * Maps a book id and a chapter title to the text file that holds that chapter under the app's
 * private files folder, optionally creating the book's folder first.
 */
package com.ll.fishreader.utils;

import android.content.Context;

import com.ll.fishreader.App;

import java.io.File;

/**
 * Where chapter texts are kept: &lt;files&gt;/books/&lt;bookId&gt;/&lt;chapter title&gt;.txt.
 */
public class ChapterFiles {
    public static File getRoot(Context context) {
        return new File(context.getFilesDir(), "books");
    }

    /**
     * The file of one chapter, found by book id and chapter title. The second id (a callers' extra
     * book or chapter id) is not part of the path. With create the folder is made.
     */
    public static File getChapterFile(String bookId, String otherId, String title, boolean create) {
        // String.valueOf turns a null id into the folder name "null".
        File dir = new File(getRoot(App.getContext()), String.valueOf(bookId));
        // Without create, the returned File may point into a folder that does not exist yet.
        if (create) {
            dir.mkdirs();
        }
        // Slashes are replaced so a title such as "a/b" gives the file "a_b.txt" rather than a
        // subfolder.
        return new File(dir, String.valueOf(title).replace('/', '_') + ".txt");
    }
}
