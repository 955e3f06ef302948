/*
 * A FrameLayout that PageTemplateManager attaches for each reader and hides while the menu shows.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay above the page view in which the live template views are placed.
 */
public class TemplateViewContainer extends FrameLayout {

    public TemplateViewContainer(Context context) {
        super(context);
    }

    public TemplateViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout params carry margins, which PageTemplateItem subtracts to map touches. The
     * renderer sets them before measuring, so the view keeps its width when it is placed.
     */
    public static FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
