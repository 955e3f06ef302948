/*
 * Holds a template's height in dp. The default of 0 means no fixed height, so the item keeps its
 * base height and the view wraps its content.
 */
package com.ll.fishreader.widget.page.templates.view;

/**
 * How a template view is placed in a page.
 */
public class TemplateConfig {
    // 高度, dp
    private int height;

    public int getHeight() {
        return height;
    }

    /**
     * @param height height in dp
     */
    public void setHeight(int height) {
        this.height = height;
    }
}
