package com.ll.fishreader.widget.page.templates.support;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

/**
 * Makes the chapter-end tip view. Registered by the reader under {@link #NAME}.
 */
public class TipsTemplateViewLoader extends TemplateLoader {
    public static final String NAME = "TipsTemplateViewLoader";

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        // GAP: reader chapter-end tips view
        return null;
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig config = new TemplateConfig();
        config.setHeight(60);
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
        return NAME;
    }
}
