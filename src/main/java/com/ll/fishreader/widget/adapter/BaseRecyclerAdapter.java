/*
 * Generic list adapter that keeps its rows in mItems and hands each row's view to a
 * BaseItemViewHolder made by the subclass's createViewHolder. onCreateViewHolder asks that item
 * holder for its view, runs initView, wraps both in a Holder and sets one click listener on the
 * row. onBindViewHolder passes the row's item and position on to the item holder. refreshItems
 * replaces the whole list, while addItems appends and reports only the inserted range.
 */
package com.ll.fishreader.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are BaseItemViewHolders made by createViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder<T>> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final List<T> mItems = new ArrayList<>();
    private OnItemClickListener mClickListener;

    protected abstract BaseItemViewHolder<T> createViewHolder(int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void refreshItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The start is taken before adding. For example, 10 rows plus 5 new ones report the range
        // starting at 10 with a count of 5.
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public List<T> getItems() {
        // Returns the live list, not a copy. Changes made through it reach the list view only if
        // the caller sends the notify calls itself.
        return mItems;
    }

    @NonNull
    @Override
    public Holder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseItemViewHolder<T> itemHolder = createViewHolder(viewType);
        View view = itemHolder.createItemView(parent);
        // The view exists first, then initView runs on the item holder, and only then is the
        // RecyclerView holder built around the view.
        itemHolder.initView();
        Holder<T> holder = new Holder<>(view, itemHolder);
        view.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is made, because
            // the holder is reused for different rows. NO_POSITION means the row is leaving the
            // list, so the click is dropped.
            int position = holder.getAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<T> holder, int position) {
        holder.itemHolder.onBind(mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * RecyclerView holder that carries the subclass's item holder, so binding can reach it.
     */
    public static class Holder<T> extends RecyclerView.ViewHolder {
        final BaseItemViewHolder<T> itemHolder;

        Holder(View itemView, BaseItemViewHolder<T> itemHolder) {
            super(itemView);
            this.itemHolder = itemHolder;
        }
    }
}
