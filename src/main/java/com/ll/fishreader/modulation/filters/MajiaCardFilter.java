/*
 * Implements ITemplateBaseFilter with an empty processFilter, so a list passed through it keeps
 * every card in place.
 */
package com.ll.fishreader.modulation.filters;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.List;

/**
 * 马甲卡片过滤，目前不做任何处理
 */
public class MajiaCardFilter implements ITemplateBaseFilter {
    @Override
    public void processFilter(@NonNull List<TemplateBase> list) {
    }
}
