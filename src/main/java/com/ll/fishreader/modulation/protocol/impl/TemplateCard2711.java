/*
 * Card template whose parseCardAttr accepts every header object and reads nothing extra, so its
 * parsing rests wholly on TemplateCardBase.
 */
package com.ll.fishreader.modulation.protocol.impl;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;

import org.json.JSONObject;

/**
 * Card template 2711; its header is read into CardAttr.
 */
public class TemplateCard2711 extends TemplateCardBase {

    @Override
    protected boolean parseCardAttr(@NonNull JSONObject cardAttr) {
        return true;
    }
}
