/*
 * Base for book store tabs that show TemplateAdapter cards under a SwipeRefreshLayout. Subclasses
 * supply reload, loadMore and a title. The presenter answers through showTemplates,
 * appendTemplates, showError or complete, which clear the refresh spinner and the mLoadingMore
 * flag. The first load starts in initPresenter, so initWidget must already have run for
 * mRefreshLayout to exist. Visibility hints are forwarded to the adapter, and onDestroyView
 * releases it.
 */
package com.ll.fishreader.bookstore.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.adapter.TemplateAdapter;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.page.refresh.Refreshable;
import com.ll.fishreader.ui.base.BaseContract;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.utils.ReportUtils;

import java.util.List;

/**
 * A tab of the book store: a pull-to-refresh list of template cards that loads the next page when
 * scrolled near its end.
 */
public abstract class TemplateListFragment<P extends BaseContract.Presenter> extends BaseMVPFragment<P>
        implements BookStoreFragment.FloatWidgetReceiver, Refreshable {
    /**
     * Sets how close to the end, in rows, the last visible row must be to trigger loadMore: with
     * 20 rows, reaching position 18 fires it.
     */
    private static final int LOAD_MORE_THRESHOLD = 2;

    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected TemplateAdapter mAdapter;
    /**
     * Keeps loadMore from firing on every scroll event while a page is in flight; only
     * appendTemplates and showError clear it.
     */
    private boolean mLoadingMore = false;

    protected abstract void reload();

    protected abstract void loadMore();

    @StringRes
    protected abstract int getTitleRes();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template_list;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        mRefreshLayout = findView(R.id.fragment_template_list_refresh);
        mRecyclerView = findView(R.id.fragment_template_list_rv);
        mAdapter = new TemplateAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The hint may have arrived before the adapter existed, so the current state is copied in
        // here.
        mAdapter.setUserVisibleHint(isUserVisible());
        mRefreshLayout.setOnRefreshListener(this::reload);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only downward scrolls count, and not during a pull refresh, so a reload and a
                // page load do not overlap; an empty list never loads more.
                if (dy > 0 && !mLoadingMore && !mRefreshLayout.isRefreshing() && mAdapter.getItemCount() > 0
                        && lm.findLastVisibleItemPosition() >= mAdapter.getItemCount() - LOAD_MORE_THRESHOLD) {
                    mLoadingMore = true;
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The spinner is shown for the first load, which runs only after super.initPresenter has
        // made the presenter ready.
        mRefreshLayout.setRefreshing(true);
        reload();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            // getString needs the fragment attached, and the hint can arrive before it is added.
            ReportUtils.sCurrentBookStoreCategory = getString(getTitleRes());
        }
        if (mAdapter != null) {
            mAdapter.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void showTemplates(List<TemplateBase> list) {
        mRefreshLayout.setRefreshing(false);
        mAdapter.refreshTemplateList(list);
    }

    public void appendTemplates(List<TemplateBase> list) {
        mLoadingMore = false;
        mAdapter.insertTemplateList(list);
    }

    @Override
    public void showError() {
        mRefreshLayout.setRefreshing(false);
        mLoadingMore = false;
    }

    @Override
    public void complete() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refresh() {
        // Jumps to the top before reloading so the new first page is in view.
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.setRefreshing(true);
        reload();
    }

    @Override
    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    public void setFloatVisibilityListener(BookStoreFragment.FloatVisibilityListener visibilityListener) {
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            mAdapter.release();
        }
        super.onDestroyView();
    }
}
