package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;

/**
 * Banner image item.
 */
public class TemplateItem271000 extends LinkTemplateItemBase {
}
