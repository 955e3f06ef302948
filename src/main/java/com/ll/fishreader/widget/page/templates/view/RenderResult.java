/*
 * Carries what one render produced, as filled in by AbstractTemplateView: the renderer, the view,
 * its settings snapshot and, for immediate renders, the drawn bitmap.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.widget.page.templates.view.bitmap.ManagedBitmap;

/**
 * 渲染结果
 */
public class RenderResult {
    private View view;
    /**
     * Set only on the non-deferred path; deferred results keep it null.
     */
    private ManagedBitmap binder;
    @NonNull
    private TemplateRenderer renderer;
    @Nullable
    private RenderConfigCopy config;

    /**
     * Package-private, so results are created only by renderers in this package.
     */
    RenderResult(@NonNull TemplateRenderer renderer) {
        this.renderer = renderer;
    }

    public void setView(@NonNull View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setBinder(@Nullable ManagedBitmap binder) {
        this.binder = binder;
    }

    public void setConfig(@Nullable RenderConfigCopy config) {
        this.config = config;
    }

    @Nullable
    public ManagedBitmap getBinder() {
        return binder;
    }

    @NonNull
    public TemplateRenderer getRenderer() {
        return renderer;
    }

    @Nullable
    public RenderConfigCopy getConfig() {
        return config;
    }
}
