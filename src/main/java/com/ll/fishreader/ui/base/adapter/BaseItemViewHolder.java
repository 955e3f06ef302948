/*
 * Inflates a row from the subclass's layout and keeps the view and its context for findById and
 * getContext. Both stay null until createItemView runs.
 */
package com.ll.fishreader.ui.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One list row: the adapter calls createItemView, then initView once, then onBind for each item.
 */
public abstract class BaseItemViewHolder<T> {
    private View mItemView;
    private Context mContext;

    public View createItemView(ViewGroup parent) {
        mContext = parent.getContext();
        mItemView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
        return mItemView;
    }

    protected Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findById(int id) {
        return (V) mItemView.findViewById(id);
    }

    @LayoutRes
    protected abstract int getItemLayoutId();

    public abstract void initView();

    public abstract void onBind(T data, int position);
}
