/*
 * Pairs a bitmap with its cache key and recycles it on demand. After that, the wrapper reports
 * itself as recycled and invalid.
 */
package com.ll.fishreader.widget.page.templates.view.bitmap;

import android.graphics.Bitmap;

/**
 * A bitmap kept under a key.
 */
public class ManagedBitmap {
    private Bitmap bitmap;
    private final String key;
    private boolean persistent;

    public ManagedBitmap(Bitmap bitmap, String key) {
        this.bitmap = bitmap;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isRecycled() {
        // A null bitmap counts as recycled, so a wrapper whose recycle has run stays recycled.
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * @return true if there is nothing to draw
     */
    public boolean isInvalid() {
        // A zero-sized bitmap also counts as invalid.
        return isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }

    public void recycle() {
        // Guarded, so a second recycle, or a bitmap already recycled elsewhere, is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
