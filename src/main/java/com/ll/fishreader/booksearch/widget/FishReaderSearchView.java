/*
 * Inflates its layout into itself as children. setOnSearchDisplayClickListener hands the click to
 * the inner display view rather than to the bar as a whole.
 */
package com.ll.fishreader.booksearch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ll.fishreader.R;

/**
 * Search bar of the book store: shows the search hint; a tap opens the search screen.
 */
public class FishReaderSearchView extends FrameLayout {

    public FishReaderSearchView(Context context) {
        // Passes null attributes, so the view works when built in code.
        this(context, null);
    }

    public FishReaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_fish_reader_search_view, this, true);
    }

    public void setOnSearchDisplayClickListener(OnClickListener listener) {
        findViewById(R.id.widget_search_view_display).setOnClickListener(listener);
    }
}
