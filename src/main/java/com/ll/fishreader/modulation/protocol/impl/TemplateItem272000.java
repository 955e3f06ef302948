package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;

/**
 * Single image entry item.
 */
public class TemplateItem272000 extends LinkTemplateItemBase {
}
