/*
 * Both callbacks default to doing nothing, so an implementer overrides only what it needs.
 */
package com.ll.fishreader.ui.activity;

/**
 * Screen-state callbacks a host activity hands to the ad views it shows.
 */
public interface ActivityListener {
    default void setDarkBackground(boolean dark) {
    }

    default void setPendingFlag(boolean pending) {
    }
}
