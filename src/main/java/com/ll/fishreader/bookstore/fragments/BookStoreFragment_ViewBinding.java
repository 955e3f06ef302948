/*
 * Binds BookStoreFragment's layout views into its fields by ID and routes taps on the three tab
 * labels, the gift icon and the search icon to its onClick. Each clickable view is kept in a field
 * so unbind can detach its listener. unbind then nulls the fragment's view fields and refuses a
 * second call.
 */
package com.ll.fishreader.bookstore.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.base.BaseViewPager;

public class BookStoreFragment_ViewBinding implements Unbinder {
    private BookStoreFragment target;

    /**
     * These views are held only so unbind can remove their click listeners.
     */
    private View mMaleTabView;
    private View mFemaleTabView;
    private View mRecommendTabView;
    private View mGiftView;
    private View mSearchView;

    @UiThread
    public BookStoreFragment_ViewBinding(BookStoreFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the ID is missing from the layout; its message names the
        // field and method that needed the view.
        view = Utils.findRequiredView(source, R.id.fragment_book_store_category_text_male, "field 'mTabMale' and method 'onClick'");
        target.mTabMale = Utils.castView(view, R.id.fragment_book_store_category_text_male, "field 'mTabMale'", TextView.class);
        mMaleTabView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, then forwards to the fragment's
        // onClick, which dispatches on the view ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.fragment_book_store_category_text_female, "field 'mTabFemale' and method 'onClick'");
        target.mTabFemale = Utils.castView(view, R.id.fragment_book_store_category_text_female, "field 'mTabFemale'", TextView.class);
        mFemaleTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.fragment_book_store_category_text_recommend, "field 'mTabRecommend' and method 'onClick'");
        target.mTabRecommend = Utils.castView(view, R.id.fragment_book_store_category_text_recommend, "field 'mTabRecommend'", TextView.class);
        mRecommendTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // These views are only assigned to fields and get no click handling.
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.fragment_book_store_root_layout, "field \'mRootLayout\'", RelativeLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_book_store_viewpager, "field \'mViewPager\'", BaseViewPager.class);

        target.mFloatWidget = Utils.findRequiredView(source, R.id.fragment_book_store_float, "field 'mFloatWidget'");

        // The gift and search icons have no field on the fragment; only their click is bound.
        view = Utils.findRequiredView(source, R.id.fragment_book_store_category_img_hongbao, "method 'onClick'");
        mGiftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
        mSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookStoreFragment target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields become null after unbinding, so its code must not touch these
        // views afterwards.
        target.mTabMale = null;
        target.mTabFemale = null;
        target.mTabRecommend = null;
        target.mRootLayout = null;
        target.mViewPager = null;
        target.mFloatWidget = null;

        // Listeners are removed so the views no longer hold a reference back to the fragment.
        mMaleTabView.setOnClickListener(null);
        mMaleTabView = null;

        mFemaleTabView.setOnClickListener(null);
        mFemaleTabView = null;

        mRecommendTabView.setOnClickListener(null);
        mRecommendTabView = null;

        mGiftView.setOnClickListener(null);
        mGiftView = null;

        mSearchView.setOnClickListener(null);
        mSearchView = null;
    }
}
