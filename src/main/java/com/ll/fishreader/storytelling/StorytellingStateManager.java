package com.ll.fishreader.storytelling;

import android.app.Activity;

import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.widget.page.Book;

import java.util.List;

/**
 * Reads chapters aloud (a VIP feature).
 */
public class StorytellingStateManager {
    private static final StorytellingStateManager sInstance = new StorytellingStateManager();

    public static StorytellingStateManager getInstance() {
        return sInstance;
    }

    public void startStorytelling(Activity activity, CollBookBean book, int chapterIndex, List<Book> chapters,
                                  String chapterSource, boolean fromReader) {
        // GAP: storytelling (text to speech)
    }
}
