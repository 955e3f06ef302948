/*
 * Binds the page's view fields by looking each one up by id under a root view, and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as that root. Each
 * lookup is required and typed, so a missing view or one of the wrong class fails with an
 * exception during binding rather than later. The page must have set its content view before
 * binding, or the lookups find nothing.
 */
package com.ll.fishreader.bookstore.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.RefreshLayout;

public class CategorySubActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind. Null afterwards marks the binding as cleared.
     */
    private CategorySubActivity target;

    @UiThread
    public CategorySubActivity_ViewBinding(CategorySubActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CategorySubActivity_ViewBinding(CategorySubActivity target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mSubCategoryRv = Utils.findRequiredViewAsType(source, R.id.sub_category_rv, "field 'mSubCategoryRv'", RecyclerView.class);
        target.mHotTv = Utils.findRequiredViewAsType(source, R.id.category_sub_hot_tv, "field 'mHotTv'", TextView.class);
        target.mNewestTv = Utils.findRequiredViewAsType(source, R.id.category_sub_newest_tv, "field 'mNewestTv'", TextView.class);
        target.mScreenTv = Utils.findRequiredViewAsType(source, R.id.category_sub_screen_tv, "field 'mScreenTv'", TextView.class);
        target.mBookListRv = Utils.findRequiredViewAsType(source, R.id.category_sub_book_list_rv, "field 'mBookListRv'", RecyclerView.class);
        target.mScreenLl = Utils.findRequiredViewAsType(source, R.id.category_sub_screen_more_ll, "field 'mScreenLl'", LinearLayout.class);
        target.mStatusRv = Utils.findRequiredViewAsType(source, R.id.category_sub_status_rv, "field 'mStatusRv'", RecyclerView.class);
        target.mWordCountRv = Utils.findRequiredViewAsType(source, R.id.category_sub_word_count_rv, "field 'mWordCountRv'", RecyclerView.class);
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.category_sub_back_iv, "field 'mBackIv'", ImageView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.category_sub_title_tv, "field 'mTitleTv'", TextView.class);
        target.mSearchIv = Utils.findRequiredViewAsType(source, R.id.category_sub_search, "field 'mSearchIv'", ImageView.class);
        target.mCollectTv = Utils.findRequiredViewAsType(source, R.id.category_sub_collect_tv, "field 'mCollectTv'", TextView.class);
        target.mScoreTv = Utils.findRequiredViewAsType(source, R.id.category_sub_score_tv, "field 'mScoreTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategorySubActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mSubCategoryRv = null;
        target.mHotTv = null;
        target.mNewestTv = null;
        target.mScreenTv = null;
        target.mBookListRv = null;
        target.mScreenLl = null;
        target.mStatusRv = null;
        target.mWordCountRv = null;
        target.mBackIv = null;
        target.mTitleTv = null;
        target.mSearchIv = null;
        target.mCollectTv = null;
        target.mScoreTv = null;
    }
}
