/*
 * Single shared registry for the reader's templates: loaders by name, ad template views by key in
 * registration order, the current PageConfig, a version that rises on every register, and the
 * overlay container. Items built from a loader read the PageConfig for their width and compare the
 * version on every draw, so register or onConfigChanged must run before items are drawn.
 * attachContainer resets TemplateViewManager for a new reader. release tears the container down
 * only once its activity is destroyed.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.pangolin.PageAdProvider;
import com.ll.fishreader.widget.page.PageConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the template loaders and the ad template views of the reader, and the overlay container
 * in which live template views float over the page.
 */
public class PageTemplateManager {
    private static PageTemplateManager sInstance;

    private TemplateViewContainer mContainer;
    private PageConfig mPageConfig;
    // counts the page config changes; template views made before one are made anew
    private int mConfigVersion;
    /**
     * Keyed by getName. Adding a loader under a name already taken replaces the old loader without
     * calling its onDetach.
     */
    private final Map<String, TemplateLoader> mLoaders = new HashMap<>();
    /**
     * A linked map, so getTemplates lists the views in the order they were first registered.
     */
    private final Map<String, PageAdTemplateView> mTemplates = new LinkedHashMap<>();

    private PageTemplateManager() {
    }

    /**
     * Synchronized so that two threads cannot each make an instance.
     */
    public static synchronized PageTemplateManager getInstance() {
        if (sInstance == null) {
            sInstance = new PageTemplateManager();
        }
        return sInstance;
    }

    /**
     * A new reader: template views of an earlier one are let go.
     */
    public void attachContainer(TemplateViewContainer container) {
        mContainer = container;
        // The reset comes first, so views tracked for the earlier reader are dropped before the
        // new container is set.
        TemplateViewManager.getInstance().reset();
        TemplateViewManager.getInstance().setContainer(container);
    }

    /**
     * Live template views are hidden while the reader menu shows.
     */
    public void setMenuVisible(boolean menuVisible) {
        if (mContainer != null) {
            // INVISIBLE rather than GONE keeps the overlay's layout, so the views come back in
            // place.
            mContainer.setVisibility(menuVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Drops the container and the template views in it; loaders and ad templates stay registered.
     * A container of a reader still alive (opened over the one let go) stays.
     */
    public void release() {
        // The container's context is cast to Activity, so the container must be made from an
        // activity. While that activity lives, this method returns and keeps everything.
        if (mContainer != null && !((Activity) mContainer.getContext()).isDestroyed()) {
            return;
        }
        TemplateViewManager.getInstance().reset();
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
    }

    /**
     * The page the template views are made for: they take its text width.
     */
    public void register(PageConfig pageConfig) {
        mPageConfig = pageConfig;
        // Example: the first register gives version 1 and a night-mode switch gives 2. Items made
        // at version 1 release their views on their next draw.
        mConfigVersion++;
    }

    /**
     * The page's size, mode, style or night mode changed: each template makes its view anew.
     */
    public void onConfigChanged(PageConfig pageConfig) {
        register(pageConfig);
    }

    public PageConfig getPageConfig() {
        return mPageConfig;
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public void addLoader(@NonNull TemplateLoader loader) {
        mLoaders.put(loader.getName(), loader);
    }

    public void removeLoader(String name) {
        TemplateLoader loader = mLoaders.remove(name);
        if (loader != null) {
            // onDetach runs only for a loader that was actually removed; an unknown name does
            // nothing.
            loader.onDetach();
        }
    }

    public PageTemplateItem getTemplateView(@NonNull TemplateLoader loader) {
        // Returns a new item, with its own holder, on every call.
        return new PageTemplateItem(loader);
    }

    /**
     * @return a template of the loader registered under the name, or null if there is none
     */
    @Nullable
    public PageTemplateItem getTemplateByKey(String loaderName) {
        TemplateLoader loader = mLoaders.get(loaderName);
        return loader == null ? null : new PageTemplateItem(loader);
    }

    /**
     * @param preloaded whether the ad behind the loader was loaded ahead
     * @return a template of the ad provider registered under the key, or null if it has no ad
     */
    @Nullable
    public PageTemplateItem getTemplateItem(String loaderName, boolean preloaded) {
        PageAdTemplateView provider = mTemplates.get(loaderName);
        // Returns null unless the key holds a PageAdProvider whose fillConsumed(false) returns
        // true. A key that holds any other kind of view also gives null.
        return provider instanceof PageAdProvider && ((PageAdProvider) provider).fillConsumed(false)
                ? new PageTemplateItem((PageAdProvider) provider) : null;
    }

    public void registerTemplate(String key, PageAdTemplateView view) {
        mTemplates.put(key, view);
    }

    public void clearTemplates() {
        mTemplates.clear();
    }

    @Nullable
    public PageAdTemplateView getTemplate(String key) {
        return mTemplates.get(key);
    }

    public List<PageAdTemplateView> getTemplates() {
        // Returns a copy, so callers may change the list without touching the map.
        return new ArrayList<>(mTemplates.values());
    }

    public List<PageAdTemplateView> getTemplateViews() {
        return getTemplates();
    }
}
