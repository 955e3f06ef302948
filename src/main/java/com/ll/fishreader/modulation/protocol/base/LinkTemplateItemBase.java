/*
 * Item base that reads image, title and jump_url into fields for subclasses to show.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Item that shows an image and a title and opens a route URL when clicked (keys image, title,
 * jump_url).
 */
public abstract class LinkTemplateItemBase extends TemplateItemBase {
    private String img;
    private String title;
    private String jump;

    @Override
    protected boolean parseItemAttr(@NonNull JSONObject item) {
        img = item.optString("image");
        title = item.optString("title");
        jump = item.optString("jump_url");
        // Always accepts the item, so TemplateItemBase.parse never drops it here; missing keys
        // become empty strings through optString.
        return true;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getJump() {
        return jump;
    }
}
