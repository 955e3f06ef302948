/*
 * Adapts Book items to recommendation rows, giving each new holder the current page id for its
 * exposure events.
 */
package com.ll.fishreader.bookdetail.adapter;

import com.ll.fishreader.bookdetail.adapter.holder.RecommendHolder;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.adapter.BaseRecyclerAdapter;

public class RecommendAdapter extends BaseRecyclerAdapter<Book> {

    private String curPageId;

    public void setCurPageId(String curPageId) {
        this.curPageId = curPageId;
    }

    @Override
    protected BaseItemViewHolder<Book> createViewHolder(int viewType) {
        // The page id is read only when a holder is created, so holders built before setCurPageId
        // keep the earlier value.
        return new RecommendHolder(curPageId);
    }
}
