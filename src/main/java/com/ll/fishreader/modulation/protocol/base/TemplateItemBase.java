/*
 * Base for item templates: parse sets the identifiers, then lets the subclass's parseItemAttr
 * decide whether the item is kept or null is returned.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.support.annotation.NonNull;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of the item templates inside a card. Each parsed item gets its own local unique id.
 */
public abstract class TemplateItemBase extends TemplateBase {

    @Override
    public TemplateBase parse(String templateId, String containerId, TemplateBase parent, JSONObject jsonObject) {
        super.parse(templateId, containerId, parent, jsonObject);
        // A null object yields null, after super.parse has already run.
        if (null == jsonObject) {
            return null;
        }
        this.templateId = templateId;
        this.containerId = containerId;
        this.parent = parent;
        // A new random id on every parse, so parsing the same JSON twice gives two different ids.
        this.localUniqueId = UUID.randomUUID().toString();
        return parseItemAttr(jsonObject) ? this : null;
    }

    protected abstract boolean parseItemAttr(@NonNull JSONObject item);
}
