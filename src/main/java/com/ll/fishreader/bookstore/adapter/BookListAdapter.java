/*
 * Every row gets a SubCategoryBookViewHolder that carries the category name; the load-more
 * listener is optional and may be set at any time.
 */
package com.ll.fishreader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.adapter.BaseRecyclerAdapter;

/**
 * Book rows of a category; binding the last row asks for the next page.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookItem> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final String mCategoryName;
    private OnLoadMoreListener mLoadMoreListener;

    /**
     * context is not kept; only the category name is stored for the holders.
     */
    public BookListAdapter(Context context, String categoryName) {
        mCategoryName = categoryName;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseItemViewHolder<BookItem> createViewHolder(int viewType) {
        return new SubCategoryBookViewHolder(mCategoryName);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<BookItem> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Fires on every bind of the last position (position 19 of 20 rows), including rebinds
        // after scrolling back, so the listener must ignore calls while a page is loading. An
        // empty list binds nothing and never asks.
        if (position == getItemCount() - 1 && mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
