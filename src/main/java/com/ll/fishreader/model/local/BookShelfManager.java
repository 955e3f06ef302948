/*
 * Stores shelf books, reading records and chapter lists as Gson JSON in two private
 * SharedPreferences files, with keys of the form prefix plus book id. Book and record getters read
 * in step on the caller's thread. The chapter list is read inside a Single, so the parse runs only
 * on subscribe and on the thread the subscriber chooses. Every write uses apply(): the new value
 * is seen by reads at once, and the disk write follows later.
 */
package com.ll.fishreader.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.App;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.model.bean.BookRecordBean;
import com.ll.fishreader.model.bean.CollBookBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * Local store of shelf books, reading records and chapter lists, kept as JSON in private
 * preferences files, one entry per book. The chapter lists have a file of their own, so saving a
 * reading record (on every page) does not rewrite them.
 */
public class BookShelfManager {
    private static final String PREFS_NAME = "book_shelf";
    private static final String CHAPTER_PREFS_NAME = "book_shelf_chapters";
    /**
     * Key prefixes: a book with id "42" is stored as "book_42" and "record_42" in PREFS_NAME, and
     * as "chapters_42" in CHAPTER_PREFS_NAME.
     */
    private static final String KEY_BOOK = "book_";
    private static final String KEY_RECORD = "record_";
    private static final String KEY_CHAPTERS = "chapters_";

    private static volatile BookShelfManager sInstance;

    private final SharedPreferences mPrefs;
    private final SharedPreferences mChapterPrefs;
    private final Gson mGson = new Gson();

    private BookShelfManager() {
        mPrefs = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mChapterPrefs = App.getContext().getSharedPreferences(CHAPTER_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static BookShelfManager getInstance() {
        if (sInstance == null) {
            synchronized (BookShelfManager.class) {
                if (sInstance == null) {
                    sInstance = new BookShelfManager();
                }
            }
        }
        return sInstance;
    }

    /** The stored book, or null. */
    public CollBookBean getCollBook(String bookId) {
        // Gson returns null for a null string, which gives the null result when the key was never
        // saved.
        return mGson.fromJson(mPrefs.getString(KEY_BOOK + bookId, null), CollBookBean.class);
    }

    public void saveCollBook(CollBookBean book) {
        // bookChapters is transient in CollBookBean, so this JSON never holds the chapter list;
        // saveBookChapters stores it.
        mPrefs.edit().putString(KEY_BOOK + book.getBookId(), mGson.toJson(book)).apply();
    }

    /** The stored reading record, or null. */
    public BookRecordBean getBookRecord(String bookId) {
        return mGson.fromJson(mPrefs.getString(KEY_RECORD + bookId, null), BookRecordBean.class);
    }

    public void saveBookRecord(BookRecordBean record) {
        mPrefs.edit().putString(KEY_RECORD + record.getBookId(), mGson.toJson(record)).apply();
    }

    /** The stored chapter list; empty when none is stored. */
    public Single<List<Chapter>> getBookChapters(final String bookId) {
        // fromCallable defers the read and the parse until subscription.
        return Single.fromCallable(() -> {
            List<Chapter> chapters = mGson.fromJson(mChapterPrefs.getString(KEY_CHAPTERS + bookId, null),
                    new TypeToken<List<Chapter>>() {
                    }.getType());
            return chapters != null ? chapters : new ArrayList<Chapter>();
        });
    }

    /** Stores the chapters under their books, replacing each book's earlier list. */
    public void saveBookChapters(List<Chapter> chapters) {
        // LinkedHashMap keeps each book's chapters in input order. For example [a1 of b1, c1 of
        // b2, a2 of b1] is stored as chapters_b1=[a1,a2] and chapters_b2=[c1].
        Map<String, List<Chapter>> byBook = new LinkedHashMap<>();
        for (Chapter chapter : chapters) {
            List<Chapter> list = byBook.get(chapter.getBookId());
            if (list == null) {
                list = new ArrayList<>();
                byBook.put(chapter.getBookId(), list);
            }
            list.add(chapter);
        }
        // One editor and one apply cover all books. Books missing from the input keep their stored
        // lists, and an empty input changes nothing.
        SharedPreferences.Editor editor = mChapterPrefs.edit();
        for (Map.Entry<String, List<Chapter>> entry : byBook.entrySet()) {
            editor.putString(KEY_CHAPTERS + entry.getKey(), mGson.toJson(entry.getValue()));
        }
        editor.apply();
    }
}
