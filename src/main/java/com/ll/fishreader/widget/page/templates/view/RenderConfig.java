/*
 * Holds rendering settings: bitmap format, caching, animation and style. Each renderer owns one
 * and snapshots it per render. setBitmapConfig ignores null, so getBitmapConfig always returns a
 * value, while the other setters accept anything. Style is an int that setStyle stores unchecked.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Dimension;

/**
 * render配置，注意setter传入值非空判断
 */
public class RenderConfig {
    /**
     * RGB_565 uses two bytes per pixel and has no alpha channel.
     */
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    /**
     * 图片的config，默认RGB_565
     */
    private Bitmap.Config bitmapConfig;

    /**
     * 是否启用缓存，默认启用
     */
    private boolean cacheEnabled;

    /**
     * 是否启用动画，默认true
     */
    private boolean animated;

    /**
     * 样式，默认0
     */
    private int style;

    public RenderConfig() {
        bitmapConfig = DEFAULT_BITMAP_CONFIG;
        cacheEnabled = true;
        animated = true;
        style = 0;
    }

    @NonNull
    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(@Dimension int style) {
        this.style = style;
    }

    public void setBitmapConfig(@Nullable Bitmap.Config bitmapConfig) {
        // A null argument keeps the current format, so the non-null getter holds.
        if (bitmapConfig == null) return;
        this.bitmapConfig = bitmapConfig;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isAnimated() {
        return animated;
    }
}
