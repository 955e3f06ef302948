/*
 * Draws a centered background image and, while running, a scan image that sweeps right across it.
 * SRC_IN clips the scan image to the background's pixels. Each onDraw advances the offset by step
 * and calls invalidate, so the animation runs frame by frame until stopLoading. onLayout must run
 * before drawing so that both images have their positions.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.R;
import com.ll.fishreader.utils.DisplayUtils;

public class LoadingView extends View implements LoadingIndicator {
    private boolean running;

    private Bitmap backgroundBitmap;
    private Bitmap scanBitmap;

    private int backgroundX;
    private int backgroundY;
    private int scanX;
    private int scanY;
    private int step;
    private int offset;

    private Paint paint;
    private PorterDuffXfermode xfermode;

    public LoadingView(Context context) {
        super(context);
        initResources();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newssdk_listview_loading_bg);
        scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newssdk_listview_scan);
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // step is 4dp in whole pixels, rounded: at density 2.75, 11 plus 0.5 truncates to 11.
        step = (int) (getResources().getDisplayMetrics().density * 4 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means this view consumes no touch events.
        return false;
    }

    /**
     * 启动loadingView的动画
     */
    @Override
    public void startLoading() {
        // The guard stops a second start from adding another invalidate loop.
        if (!running) {
            running = true;
            invalidate();
        }
    }

    /**
     * 停止loadingView的动画
     */
    @Override
    public void stopLoading() {
        running = false;
        // No invalidate is needed: the next draw sees running false, draws only the background and
        // ends the loop.
        offset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, paint);
        if (running) {
            // An offscreen layer makes SRC_IN keep scan pixels only where the background was just
            // drawn in this layer.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(scanBitmap, scanX + offset, scanY, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
            // Wraps to 0 once offset passes the background width plus 50dp; a 100px background
            // with 50dp at 150px wraps after 250px.
            offset = offset > backgroundBitmap.getWidth() + DisplayUtils.dpToPx(50) ? 0 : offset + step;
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        backgroundX = (right - left - backgroundBitmap.getWidth()) / 2;
        backgroundY = (bottom - top - backgroundBitmap.getHeight()) / 2;
        // Places the scan image so that its right edge lines up with the background's right edge
        // before any offset.
        scanX = backgroundX - (scanBitmap.getWidth() - backgroundBitmap.getWidth());
        scanY = (bottom - top - scanBitmap.getHeight()) / 2;
    }
}
