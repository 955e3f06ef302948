package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;

/**
 * Icon entry item.
 */
public class TemplateItem220500 extends LinkTemplateItemBase {
}
