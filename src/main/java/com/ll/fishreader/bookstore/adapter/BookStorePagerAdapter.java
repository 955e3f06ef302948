/*
 * Serves a fixed fragment list to FragmentPagerAdapter and, once given the parent fragment, ties
 * page visibility to it.
 */
package com.ll.fishreader.bookstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the book store: the fixed list of tab fragments.
 */
public class BookStorePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    private Fragment mParentFragment;

    public BookStorePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instances, so each page is the same fragment object every time.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * A page is shown to the user only while the store itself is.
     */
    @Override
    public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter's own setPrimaryItem marks the new page visible; when the parent is
        // hidden, this step undoes that. With no parent set, pages keep the hint the base class
        // gives.
        super.setPrimaryItem(container, position, object);
        if (mParentFragment != null && !mParentFragment.getUserVisibleHint() && object instanceof Fragment) {
            ((Fragment) object).setUserVisibleHint(false);
        }
    }
}
