package com.ll.fishreader.widget.page;

/**
 * What the template views need to know of the page they float over.
 */
public interface PageContext {
    PageLoader getLoader();

    int getViewHeight();

    int getTopInset();
}
