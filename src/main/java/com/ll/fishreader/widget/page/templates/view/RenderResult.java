package com.ll.fishreader.widget.page.templates.view;

import android.support.annotation.af;
import android.support.annotation.ag;
import android.view.View;

import com.ll.fishreader.widget.page.templates.view.bitmap.ManagedBitmap;

/**
 * 渲染结果
 */
public class RenderResult {
    private View view;
    private ManagedBitmap binder;
    @af
    private TemplateRenderer renderer;
    /**
     * Snapshot used for this render; null when the renderer had no config.
     */
    @ag
    private RenderConfigCopy config;

    /**
     * Package-private, so only renderers in this package create results.
     */
    RenderResult(@af TemplateRenderer renderer) {
        this.renderer = renderer;
    }

    public void setView(@af View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Stays null for deferred results, which carry a view but no bitmap.
     */
    public void setBinder(@ag ManagedBitmap binder) {
        this.binder = binder;
    }

    public void setConfig(@ag RenderConfigCopy config) {
        this.config = config;
    }

    @ag
    public ManagedBitmap getBinder() {
        return binder;
    }

    @af
    public TemplateRenderer getRenderer() {
        return renderer;
    }

    @ag
    public RenderConfigCopy getConfig() {
        return config;
    }
}
