/*
 * Shared by an item and its renderer: set on createView and cleared on release. Null means no live
 * view exists yet.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.view.View;

/**
 * The live view of a template, once created.
 */
public class TemplateViewHolder {
    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
