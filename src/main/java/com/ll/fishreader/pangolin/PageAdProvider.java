/*
 * Connects a page-ad template to an optional feed loader. setKeywords gives the slot ids to the
 * loader, which starts fetching, and createView later turns the loader's current ad bean into a
 * filled native view. The height from setAdHeight goes into createConfig, so it must be set before
 * the config is built. ratio and position are only stored. With a null loader, no ad view is ever
 * made and fillConsumed returns false.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import java.util.List;

/**
 * 阅读页广告模板的公共部分：保存配置下发的广告位、高度、比例和位置，从所属类型的广告加载器取广告。
 * As a {@link TemplateLoader} it makes the live view of the page ad that holds it.
 */
public abstract class PageAdProvider extends TemplateLoader implements AdTemplate<View>, AdWaiter {
    /**
     * The feed loader of this provider's type, or null for a type that has none (no ad).
     */
    @Nullable
    private final AdSlotListener loader;
    /**
     * The last slot ids passed to setKeywords, kept even when there is no loader to receive them.
     */
    protected List<String> keywords;
    protected int adHeight;
    protected double ratio;
    protected int position;

    protected PageAdProvider(@Nullable AdSlotListener loader) {
        this.loader = loader;
    }

    @Override
    public void recycle() {
        // Recycling only notifies the loader; the provider holds no view of its own to release.
        if (loader != null) {
            loader.onVisibilityChanged();
        }
    }

    @Override
    public void setRatio(double scale) {
        this.ratio = scale;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    /**
     * Moves a loaded ad aside for a page; false when the loader holds none.
     */
    @Override
    public boolean fillConsumed(boolean loadIfNeeded) {
        // instanceof is false for null, so a missing loader, or one that is not an AdWaiter, gives
        // false without any call being made.
        return loader instanceof AdWaiter && ((AdWaiter) loader).fillConsumed(loadIfNeeded);
    }

    @Override
    public View createAdView(Context currentActivity) {
        // No loader, or no ad ready, gives null, and createView passes that null on, so callers
        // must accept a missing view.
        NativeAdBean ad = loader == null ? null : loader.getAdBean();
        if (ad == null) {
            return null;
        }
        FrameLayout view = new FrameLayout(currentActivity);
        // The feed layout is inflated into a fresh FrameLayout, which becomes its parent, and the
        // title, description, button text and cover are then filled in from the bean.
        View.inflate(currentActivity, R.layout.layout_torchad_native_feed_video, view);
        ((TextView) view.findViewById(R.id.tv_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.tv_ad_desc)).setText(ad.getDescription());
        ((TextView) view.findViewById(R.id.tv_ad_btntext)).setText(ad.getButtonText());
        ((ImageView) view.findViewById(R.id.iv_ad_pic)).setImageBitmap(ad.getCover());
        // The view goes to the bean only after every field has been filled in.
        ad.showIn(view);
        return view;
    }

    /**
     * The config's slot ids go to the loader, which starts asking its SDK for ads.
     */
    @Override
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
        // Each call passes the ids on again, so the loader is told every time the keywords change.
        if (loader != null) {
            loader.onTemplatesBound(keywords);
        }
    }

    @Override
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        return createAdView(context);
    }

    @Override
    public TemplateConfig createConfig() {
        TemplateConfig config = new TemplateConfig();
        // Only the height is set, and it stays 0 if setAdHeight was never called.
        config.setHeight(adHeight);
        return config;
    }

    @Override
    public void release(@NonNull View view) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public String getName() {
        // getSimpleName returns the concrete subclass's name, so each provider type reports under
        // its own name.
        return getClass().getSimpleName();
    }
}
