/*
 * PageTemplateManager registers each loader by getName, and PageTemplateItem drives it.
 * createConfig gives the height and createView gives the live view. release takes that view back,
 * needsRefresh sets the renderer's cache flag, and onDetach runs on removal.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Makes the live view of one kind of in-page template.
 */
public abstract class TemplateLoader {

    @Nullable
    public abstract View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder);

    @Nullable
    public abstract TemplateConfig createConfig();

    public abstract void release(@NonNull View view);

    public abstract void onDetach();

    public abstract boolean needsRefresh();

    public abstract String getName();
}
