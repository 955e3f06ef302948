/*
 * Holds one recommendation: its section title, the book and its decoded cover bitmap.
 */
package com.ll.fishreader.widget.page.templates.bookcard;

import android.graphics.Bitmap;

import com.ll.fishreader.model.bean.Book;

public class BookInfo {
    String title;
    Book book;
    Bitmap cover;
}
