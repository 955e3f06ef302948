/*
 * A template-list tab for one gender. The gender int travels in the fragment arguments, each
 * reload or load-more passes it to GenderTemplatePresenter, and the title resource is chosen from
 * it.
 */
package com.ll.fishreader.bookstore.fragments;

import android.os.Bundle;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.presenter.GenderTemplatePresenter;
import com.ll.fishreader.bookstore.presenter.contract.GenderContract;

/**
 * Male (BookStoreFragment.TAB_MALE) or female tab of the book store.
 */
public class GenderFragment extends TemplateListFragment<GenderContract.GenderTemplateContract>
        implements GenderContract.GenderTemplateView {
    private static final String ARG_GENDER = "gender";

    public static GenderFragment newInstance(int gender) {
        GenderFragment fragment = new GenderFragment();
        Bundle args = new Bundle();
        // Arguments survive fragment re-creation, unlike a field, so the gender is read back from
        // them each time it is needed.
        args.putInt(ARG_GENDER, gender);
        fragment.setArguments(args);
        return fragment;
    }

    private int getGender() {
        // Needs the arguments set by newInstance; getInteger's default of 0 applies only when the
        // key is missing.
        return getArguments().getInt(ARG_GENDER);
    }

    @Override
    protected GenderContract.GenderTemplateContract createPresenter() {
        return new GenderTemplatePresenter();
    }

    @Override
    protected void reload() {
        presenter.reloadTemplates(getGender());
    }

    @Override
    protected void loadMore() {
        presenter.loadNextTemplates(getGender());
    }

    @Override
    protected int getTitleRes() {
        // Any value other than TAB_MALE gets the female title.
        return getGender() == BookStoreFragment.TAB_MALE ? R.string.bookstore_fragment_title_male
                : R.string.bookstore_fragment_title_female;
    }
}
