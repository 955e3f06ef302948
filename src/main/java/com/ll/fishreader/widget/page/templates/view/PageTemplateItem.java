package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.AdTemplate;

/**
 * A template view from a {@link TemplateLoader} placed in a page: drawn as a snapshot into the
 * page, with its live view laid over the page while the page is shown.
 */
public class PageTemplateItem extends AdTemplate {
    @Nullable
    private final TemplateLoader loader;
    private final TemplateViewHolder holder = new TemplateViewHolder();

    public PageTemplateItem(@Nullable TemplateLoader loader) {
        this.loader = loader;
        TemplateConfig config = loader == null ? null : loader.createConfig();
        if (config != null && config.getHeight() > 0) {
            setHeight(DisplayUtils.dpToPx(config.getHeight()));
        }
    }

    @Nullable
    public TemplateLoader getLoader() {
        return loader;
    }

    @Override
    public void attach(PageView pageView) {
        // GAP: reader in-page template views
    }

    @Override
    public void drawAd(Canvas canvas, int top, int left, int paddingH, int paddingV) {
        // GAP: reader in-page template drawing
    }

    @Override
    public void onExposed(View view) {
        // GAP: reader template exposure reporting
    }

    @Override
    protected boolean handleTouchRect(Context context, View view, MotionEvent event, int rawX, int rawY) {
        return false;
    }

    @Override
    protected void showAd(Context context, View view) {
        // GAP: reader in-page template views
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    public void release() {
        if (loader != null && holder.getView() != null) {
            loader.release(holder.getView());
            holder.setView(null);
        }
    }
}
