package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Turns pages on a page view. It holds two bitmaps: the page background and the page content
 * drawn over it.
 */
public class PageAnimation {

    /**
     * A swappable bitmap slot the page loader draws into.
     */
    public static class BitmapBuffer {
        private Bitmap bitmap;

        public BitmapBuffer() {
        }

        public BitmapBuffer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    protected final View mView;
    protected final BitmapBuffer mBgBuffer;
    protected final BitmapBuffer mNextBuffer;

    public PageAnimation(View view, int width, int height) {
        mView = view;
        mBgBuffer = new BitmapBuffer(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        mNextBuffer = new BitmapBuffer(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public BitmapBuffer getBgBitmap() {
        return mBgBuffer;
    }

    public BitmapBuffer getNextBitmap() {
        return mNextBuffer;
    }

    /**
     * Draws the current page: the background, then the content over it.
     */
    public void draw(Canvas canvas) {
        if (mBgBuffer.getBitmap() != null) {
            canvas.drawBitmap(mBgBuffer.getBitmap(), 0, 0, null);
        }
        if (mNextBuffer.getBitmap() != null) {
            canvas.drawBitmap(mNextBuffer.getBitmap(), 0, 0, null);
        }
    }
}
