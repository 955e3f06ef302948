package com.ll.fishreader.widget.page;

/**
 * How pages are turned.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
