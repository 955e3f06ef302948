/*
 * Names the four page-turn styles; PageView passes the chosen one to its animation and its loader.
 */
package com.ll.fishreader.widget.page;

/**
 * How pages are turned (see PageAnimation): the page slides off over the next one, both pages
 * slide side by side, the page changes at once, or the pages scroll up and down.
 */
public enum PageMode {
    COVER, SLIDE, NONE, SCROLL
}
