package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;

/**
 * Book item 710100; the item JSON is the book itself.
 */
public class TemplateItem710100 extends BookTemplateItemBase {
}
