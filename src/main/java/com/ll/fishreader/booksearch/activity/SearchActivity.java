package com.ll.fishreader.booksearch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ll.fishreader.R;
import com.ll.fishreader.ui.base.BaseRxActivity;

/**
 * Book search screen: a search box over the result list.
 */
public class SearchActivity extends BaseRxActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        // GAP: search
    }
}
