/*
 * Mutable header holder: create copies four string keys from card_attr into this instance and
 * returns the instance for chaining.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Header of a card: title, label and the action button's text and jump URL (card_attr).
 */
public class CardAttr {
    private String title;
    private String label;
    private String actionText;
    private String actionJump;

    /**
     * A null object leaves every field empty.
     */
    public CardAttr create(@Nullable JSONObject json) {
        // Missing keys read as empty strings through optString; with a null object the fields keep
        // their default null.
        if (json != null) {
            title = json.optString("title");
            label = json.optString("label");
            actionText = json.optString("action_text");
            actionJump = json.optString("action_jump");
        }
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionJump() {
        return actionJump;
    }
}
