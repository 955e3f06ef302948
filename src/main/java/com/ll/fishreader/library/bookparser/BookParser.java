/*
 * Process-wide singleton that keeps the application context rather than the caller's, so an
 * activity passed to init is not retained.
 */
package com.ll.fishreader.library.bookparser;

import android.content.Context;

/**
 * Holds the application context for book text parsing.
 */
public class BookParser {
    private static final BookParser sInstance = new BookParser();
    private Context mContext;

    public static BookParser getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
