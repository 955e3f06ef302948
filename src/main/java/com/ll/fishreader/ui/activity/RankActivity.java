package com.ll.fishreader.ui.activity;

import com.ll.fishreader.R;
import com.ll.fishreader.ui.base.BaseRxActivity;

/**
 * Rank screen: the book lists of the rank types (BookCategory HOTSEARCH, POPULAR, SOARING, RETAIN).
 */
public class RankActivity extends BaseRxActivity {

    @Override
    protected int getContentId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.rank_back).setOnClickListener(v -> finish());
        // GAP: rank list
    }
}
