/*
 * PageTemplateManager keeps these by key, and a PageAdProvider among them becomes a page item.
 */
package com.ll.fishreader.widget.page.templates.view;

/**
 * An ad view that can be shown inside a reading page.
 */
public interface PageAdTemplateView {
    void setAdHeight(int height);
}
