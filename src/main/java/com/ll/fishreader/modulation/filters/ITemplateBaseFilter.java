/*
 * Contract for a filter over template lists; an implementation mutates the given non-null list and
 * returns nothing.
 */
package com.ll.fishreader.modulation.filters;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.List;

/**
 * Changes a freshly parsed template list in place.
 */
public interface ITemplateBaseFilter {
    void processFilter(@NonNull List<TemplateBase> list);
}
