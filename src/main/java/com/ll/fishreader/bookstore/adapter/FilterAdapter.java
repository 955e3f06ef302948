/*
 * Each chip is a FilterItem drawn by SubCategoryScreenViewHolder. The adapter holds no selection
 * state of its own; that lives in each item's checked flag.
 */
package com.ll.fishreader.bookstore.adapter;

import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.adapter.BaseRecyclerAdapter;

/**
 * Filter chips (serial status, word count) of a category.
 */
public class FilterAdapter extends BaseRecyclerAdapter<FilterAdapter.FilterItem> {

    @SuppressWarnings("unchecked")
    @Override
    protected BaseItemViewHolder<FilterItem> createViewHolder(int viewType) {
        return new SubCategoryScreenViewHolder();
    }

    /**
     * name is fixed at construction; checked is the only value that changes, through setChecked.
     */
    public static class FilterItem {
        private final String name;
        private boolean checked;

        public FilterItem(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
