/*
 * Start and stop hooks for a view's loading animation.
 */
package com.ll.fishreader.pangolin.searchAd.view;

/**
 * 加载动画
 */
public interface LoadingIndicator {
    void startLoading();

    void stopLoading();
}
