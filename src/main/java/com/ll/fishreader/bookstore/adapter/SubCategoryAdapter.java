/*
 * Feeds a recycler list of sub-category chips: each item pairs a CategoryTag with a checked flag,
 * and every row gets a SubCategoryViewHolder.
 */
package com.ll.fishreader.bookstore.adapter;

import com.ll.fishreader.bookstore.data.bean.CategoryTag;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.adapter.BaseRecyclerAdapter;

/**
 * Sub-category chips of a category.
 */
public class SubCategoryAdapter extends BaseRecyclerAdapter<SubCategoryAdapter.SubCategoryItem> {

    @SuppressWarnings("unchecked")
    @Override
    protected BaseItemViewHolder<SubCategoryItem> createViewHolder(int viewType) {
        // viewType is ignored, so every row uses the same holder kind.
        return new SubCategoryViewHolder();
    }

    public static class SubCategoryItem {
        /**
         * The checked state lives on the item itself; nothing here unchecks other items when one
         * is checked.
         */
        private boolean checked;
        private CategoryTag categoryTag;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public CategoryTag getCategoryTag() {
            return categoryTag;
        }

        public void setCategoryTag(CategoryTag categoryTag) {
            this.categoryTag = categoryTag;
        }
    }
}
