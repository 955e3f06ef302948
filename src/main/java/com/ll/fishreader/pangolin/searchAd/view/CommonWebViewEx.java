/*
 * A web view that stops its grandparent from intercepting single-finger touches until a horizontal
 * scroll hits an edge. It also reports a short tap to an optional custom click listener.
 * onOverScrolled records whether the last horizontal overscroll was clamped. onTouchEvent reads
 * that flag on each move to decide whether the grandparent may take the gesture.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CommonWebViewEx extends CommonWebView {
    /**
     * True when the last horizontal overscroll was clamped at an edge; cleared on each
     * ACTION_DOWN.
     */
    private boolean overScrolled = false;
    private View.OnClickListener customClickListener;
    /**
     * Position of the current gesture's ACTION_DOWN, zeroed again on up or cancel.
     */
    private float downX, downY;

    public CommonWebViewEx(Context context) {
        super(context);
    }

    public CommonWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        overScrolled = clampedX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Multi-touch always keeps the grandparent from intercepting.
        final int pointerCount = MotionEventCompat.getPointerCount(ev);
        if (pointerCount == 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    overScrolled = false;
                    // Requires the view to have a grandparent, as do the other interception calls
                    // below.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a move follows a clamped horizontal overscroll, the grandparent is
                    // allowed to intercept.
                    getParent().getParent().requestDisallowInterceptTouchEvent(!overScrolled);
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap moves under 20 pixels on both axes: down at (100,100) and up at
                    // (115,90) clicks, but up at (125,100) does not.
                    if (Math.abs(ev.getX() - downX) < 20 && Math.abs(ev.getY() - downY) < 20 && customClickListener != null) {
                        customClickListener.onClick(this);
                    }
                    // fall through: reset the down position
                case MotionEvent.ACTION_CANCEL:
                    downX = 0;
                    downY = 0;
                    break;
                default:
                    // Any other single-pointer action lets the grandparent intercept again.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The web view still handles every event, whether or not the custom listener fired.
        return super.onTouchEvent(ev);
    }

    public void setCustomClickListener(OnClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

}
