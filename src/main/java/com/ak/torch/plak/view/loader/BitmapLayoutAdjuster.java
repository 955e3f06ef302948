/*
 * Load callback that works on an ImageView with scale type FIT_XY. Once a bitmap arrives, it turns
 * a WRAP_CONTENT side of the view's layout params into a size that keeps the bitmap's aspect ratio
 * against the other, fixed side.
 */
package com.ak.torch.plak.view.loader;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ak.base.image.ImageWorker;

final class BitmapLayoutAdjuster implements ImageWorker.LoadCallback {
    private ImageView imageView;

    BitmapLayoutAdjuster(ImageView imageView) {
        this.imageView = imageView;
    }

    // 通过bitmap的长宽 动态调整imageview的长宽
    @Override
    public final void onImageLoaded(Bitmap bitmap, boolean success) {
        if (success && bitmap != null && this.imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
            ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
            int height = layoutParams.height;
            int width = layoutParams.width;
            // Example: a height of 200 and a 400x300 bitmap give a width of 200*400/300 = 266,
            // because integer division drops the remainder.
            if (width == ViewGroup.LayoutParams.WRAP_CONTENT && height > 0) {
                width = height * bitmap.getWidth() / bitmap.getHeight();
                layoutParams.width = width;
                this.imageView.setLayoutParams(layoutParams);
            }

            // When both sides are WRAP_CONTENT neither branch runs, since each one needs the other
            // side to be positive.
            if (height == ViewGroup.LayoutParams.WRAP_CONTENT && width > 0) {
                layoutParams.height = width * bitmap.getHeight() / bitmap.getWidth();
                this.imageView.setLayoutParams(layoutParams);
            }
        }
    }
}
