/*
 * Lays a full-size status text over the page's inflated content, with three states. Loading shows
 * the text and ignores taps, error shows a tappable retry notice, and finish hides the overlay. A
 * tap in the error state switches back to loading before it notifies the listener.
 */
package com.ll.fishreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps a page's content: shows "loading" until showFinish, and on showError a notice that
 * reloads when tapped.
 */
public class RefreshLayout extends FrameLayout {
    /** Called when the user taps the error notice. */
    public interface OnReloadingListener {
        void onReload();
    }

    /**
     * Its enabled state marks the error state, the only one where a tap triggers a reload.
     */
    private final TextView mStateView;
    private OnReloadingListener mListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStateView = new TextView(context);
        mStateView.setGravity(Gravity.CENTER);
        mStateView.setBackgroundColor(Color.WHITE);
        mStateView.setTextColor(Color.DKGRAY);
        mStateView.setText("加载中…");
        mStateView.setClickable(true);
        mStateView.setOnClickListener(v -> {
            // Calling showLoading first disables the view, so repeated taps during the reload are
            // ignored.
            if (mStateView.isEnabled() && mListener != null) {
                showLoading();
                mListener.onReload();
            }
        });
        // Starts in the loading state, so taps do nothing until showError is called.
        mStateView.setEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so in this FrameLayout it is drawn on top of them and
        // covers the content.
        addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnReloadingListener(OnReloadingListener listener) {
        mListener = listener;
    }

    public void showLoading() {
        mStateView.setText("加载中…");
        mStateView.setEnabled(false);
        mStateView.setVisibility(VISIBLE);
    }

    public void showError() {
        mStateView.setText("加载失败，点击重试");
        mStateView.setEnabled(true);
        mStateView.setVisibility(VISIBLE);
    }

    public void showFinish() {
        mStateView.setVisibility(GONE);
    }
}
