/*
 * Implementers get the new mode as a flag, true meaning night.
 */
package com.ll.fishreader.ui.activity;

/**
 * A page template view that recolours itself when the reader switches night mode.
 */
public interface NightModeAware {
    void onNightModeChanged(boolean nightMode);
}
