/*
 * Gives template views the page loader, the view's height, its top inset and whether a page turn
 * is still running.
 */
package com.ll.fishreader.widget.page;

/**
 * What the template views need to know of the page they float over.
 */
public interface PageContext {
    PageLoader getLoader();

    int getViewHeight();

    int getTopInset();

    /**
     * @return true while a page turn runs, the page turned from still moving over the new one
     */
    boolean isTurning();
}
