/*
 * Template card 7030 reads no extra header field and always returns true from parseCardAttr. Its
 * one piece of state is a local split flag that is set only through setLocalIsSplit and never
 * parsed from the JSON.
 */
package com.ll.fishreader.modulation.protocol.impl;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;

import org.json.JSONObject;

/**
 * Vertical list card; localIsSplit marks the one-item cards made by InfinityCardSplitFilter.
 */
public class TemplateCard7030 extends TemplateCardBase {
    /**
     * Starts false, so a card built from parsed JSON counts as unsplit until a caller sets the
     * flag.
     */
    private boolean localIsSplit = false;

    @Override
    protected boolean parseCardAttr(@NonNull JSONObject cardAttr) {
        return true;
    }

    public boolean isLocalIsSplit() {
        return localIsSplit;
    }

    public void setLocalIsSplit(boolean localIsSplit) {
        this.localIsSplit = localIsSplit;
    }
}
