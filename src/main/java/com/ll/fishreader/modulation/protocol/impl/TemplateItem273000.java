package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;

/**
 * Interest-tag prompt item.
 */
public class TemplateItem273000 extends LinkTemplateItemBase {
}
