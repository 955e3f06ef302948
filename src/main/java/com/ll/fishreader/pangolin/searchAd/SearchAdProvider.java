/*
 * Serves search result ads through its own SearchResultAdLoader. It passes a null loader to
 * PageAdProvider and overrides fill, view creation and resume to reach that loader instead.
 */
package com.ll.fishreader.pangolin.searchAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ll.fishreader.pangolin.PageAdProvider;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;

/**
 * 阅读页搜索结果广告模板
 */
public class SearchAdProvider extends PageAdProvider {
    private final SearchResultAdLoader loader = new SearchResultAdLoader();

    public SearchAdProvider() {
        super(null);
    }

    @Override
    public boolean fillConsumed(boolean loadIfNeeded) {
        return loader.fillConsumed(loadIfNeeded);
    }

    @Override
    public View createAdView(Context currentActivity) {
        // Each call wraps the ad in a new TemplateViewContainer built on the given context.
        return loader.createView(currentActivity, new TemplateViewContainer(currentActivity), null);
    }

    @Override
    public void onActivityResume(Activity activity) {
        loader.setActivity(activity);
    }
}
