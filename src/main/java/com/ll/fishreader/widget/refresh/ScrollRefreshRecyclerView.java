/*
 * Wraps a RecyclerView that it makes itself in a SwipeRefreshLayout, and callers set its layout
 * manager and adapter through this class. A scroll listener calls the load-more listener when the
 * user scrolls down to the last item. It remembers the item count at that moment, so the same list
 * length does not fire again.
 */
package com.ll.fishreader.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView with pull-to-refresh and load-more. Load-more fires when the list is scrolled to
 * its last item, once per list length (new items or finishLoadMore arm it again).
 */
public class ScrollRefreshRecyclerView extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final RecyclerView mRecyclerView;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * The item count at the last load-more; -1 means it is armed for any count.
     */
    private int mLoadMoreCount = -1;

    public ScrollRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No adapter counts as 0 items.
                int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                // Example: with 20 items, reaching the end fires and stores 20, and more scrolling
                // at 20 items fires nothing. With 40 items, reaching the end fires again. A load
                // that adds nothing needs finishLoadMore before 20 can fire again. Only downward
                // scrolls count, and never during a refresh.
                if (dy > 0 && count != mLoadMoreCount && !isRefreshing() && mLoadMoreListener != null && isAtEnd()) {
                    mLoadMoreCount = count;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isAtEnd() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, can report the end;
        // any other layout manager never triggers load-more.
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void showRefreshing() {
        setRefreshing(true);
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        mLoadMoreCount = -1;
    }
}
