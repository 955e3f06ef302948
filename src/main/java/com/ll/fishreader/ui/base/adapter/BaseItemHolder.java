package com.ll.fishreader.ui.base.adapter;

/**
 * Row holder taking its items as Object.
 */
public abstract class BaseItemHolder extends BaseItemViewHolder<Object> {
}
