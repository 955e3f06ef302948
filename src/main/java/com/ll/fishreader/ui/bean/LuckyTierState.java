/*
 * Holds the claimed flag for one lucky-draw tier. The flag is only read here.
 */
package com.ll.fishreader.ui.bean;

/**
 * Whether one lucky-draw tier was claimed (stored as a JSON list, one entry per tier).
 */
public class LuckyTierState {
    private boolean claimed;

    public boolean isClaimed() {
        return claimed;
    }
}
