/*
 * Draws page turns for a page view. The page loader draws the new page into the background and
 * content buffers, so startTurn must run first to copy the page then shown into mFrom. drag sets
 * the turn distance from the finger, and finishTurn starts a Scroller that carries that distance
 * to the full page size in 300 ms. draw runs on every frame: it reads the scroller, moves both
 * pages and ends the turn when the scroller is done. setSize and setMode drop any turn in
 * progress.
 */
package com.ll.fishreader.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ll.fishreader.widget.page.PageMode;

/**
 * Turns pages on a page view. It holds two bitmaps: the page background and the page content
 * drawn over it. While a page turns, the page shown before moves away as the page mode says:
 * COVER slides it off over the new page (or the new page in over it when turning back), SLIDE
 * moves both pages side by side, SCROLL moves them up or down, NONE shows the new page at once.
 */
public class PageAnimation {

    /**
     * A swappable bitmap slot the page loader draws into.
     */
    public static class BitmapBuffer {
        /**
         * The bitmap can be swapped (see setSize) while the buffer object the loader holds stays
         * the same.
         */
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

    /**
     * Length in milliseconds of the settling run started by finishTurn.
     */
    private static final int DURATION = 300;

    protected final View mView;
    protected final BitmapBuffer mBgBuffer = new BitmapBuffer();
    protected final BitmapBuffer mNextBuffer = new BitmapBuffer();
    private final Scroller mScroller;
    private PageMode mMode = PageMode.NONE;
    private int mWidth;
    private int mHeight;
    // the page shown when the turn began
    private Bitmap mFrom;
    /**
     * True from startTurn until the settling ends or cancelTurn, setSize or setMode runs. While
     * false, draw shows only the new page.
     */
    private boolean mTurning;
    /**
     * True while the Scroller drives the distance; this stops finishTurn from restarting it
     * midway.
     */
    private boolean mSettling;
    /**
     * True when turning forward: the page shown before leaves towards negative offsets.
     */
    private boolean mNext;
    // how far the turn has gone, up to the page's width (its height when scrolling)
    private float mDistance;

    public PageAnimation(View view, int width, int height) {
        mView = view;
        mScroller = new Scroller(view.getContext(), new DecelerateInterpolator());
        setSize(width, height);
    }

    /**
     * New bitmaps of the new size go into the same buffers, which the page loader keeps drawing
     * into.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mBgBuffer.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        mNextBuffer.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // The snapshot no longer matches the new size, so it is dropped and startTurn makes a new
        // one.
        mFrom = null;
        mTurning = false;
    }

    public void setMode(PageMode mode) {
        mMode = mode;
        mTurning = false;
    }

    public BitmapBuffer getBgBitmap() {
        return mBgBuffer;
    }

    public BitmapBuffer getNextBitmap() {
        return mNextBuffer;
    }

    /**
     * Keeps the page now shown; called before the page loader draws the new one.
     */
    public void startTurn(boolean next) {
        // Stops any settling still running, so a new turn starts from distance 0.
        mScroller.forceFinished(true);
        mSettling = false;
        // Mode NONE never animates; draw then shows the new page at once.
        mTurning = mMode != PageMode.NONE;
        if (!mTurning) {
            return;
        }
        // The snapshot bitmap is made once and reused for every turn until setSize drops it.
        if (mFrom == null) {
            mFrom = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        // Cleared first because drawPage only draws over what is there.
        mFrom.eraseColor(0);
        // Copies background and content together while they still hold the old page. This is why
        // startTurn must come before the loader draws the new page.
        drawPage(new Canvas(mFrom), mBgBuffer.getBitmap(), mNextBuffer.getBitmap(), 0);
        mNext = next;
        mDistance = 0;
    }

    /**
     * Follows the finger while the turn is dragged.
     */
    public void drag(float distance) {
        // Clamped to 0 through size(). With a width of 1080, a drag of 1200 gives 1080 and a drag
        // of -30 gives 0.
        mDistance = Math.max(0, Math.min(size(), distance));
        mView.invalidate();
    }

    /**
     * Lets the turn run to its end.
     */
    public void finishTurn() {
        if (mTurning && !mSettling) {
            mSettling = true;
            // Runs on the X axis even in SCROLL mode, because only the X value is read back as the
            // distance. From 400 of 1080, dx is 680.
            mScroller.startScroll((int) mDistance, 0, size() - (int) mDistance, 0, DURATION);
        }
        mView.invalidate();
    }

    public boolean isTurning() {
        return mTurning;
    }

    public void cancelTurn() {
        mTurning = false;
        mView.invalidate();
    }

    private int size() {
        return mMode == PageMode.SCROLL ? mHeight : mWidth;
    }

    /**
     * Draws the current page: the background, then the content over it; during a turn the page
     * shown before as well.
     */
    public void draw(Canvas canvas) {
        // Each frame takes the next distance from the scroller. When the scroller is done, the
        // turn ends and this frame shows only the new page.
        if (mSettling) {
            if (mScroller.computeScrollOffset()) {
                mDistance = mScroller.getCurrX();
                // Asks for the next frame until the scroller finishes.
                mView.postInvalidateOnAnimation();
            } else {
                mTurning = mSettling = false;
            }
        }
        Bitmap bg = mBgBuffer.getBitmap();
        Bitmap content = mNextBuffer.getBitmap();
        if (!mTurning) {
            drawPage(canvas, bg, content, 0);
            return;
        }
        // where the page shown before has moved to, and where the new page stands
        float from = mNext ? -mDistance : mDistance;
        // Both pages sit one page apart. Turning forward with width 1080 and distance 300, the old
        // page is at -300 and the new one at 780. Turning back, they are at 300 and -780.
        float to = mNext ? size() - mDistance : mDistance - size();
        // Cover, forward: the new page lies whole underneath and the old page slides off over it.
        // mFrom already holds background and content, so no content is passed.
        if (mMode == PageMode.COVER && mNext) {
            drawPage(canvas, bg, content, 0);
            drawPage(canvas, mFrom, null, from);
        } else if (mMode == PageMode.COVER) {
            drawPage(canvas, mFrom, null, 0);
            drawPage(canvas, bg, content, to);
        } else {
            drawPage(canvas, mFrom, null, from);
            drawPage(canvas, bg, content, to);
        }
    }

    private void drawPage(Canvas canvas, Bitmap bg, Bitmap content, float offset) {
        // The offset moves the page vertically in SCROLL mode and horizontally in every other
        // mode.
        float x = mMode == PageMode.SCROLL ? 0 : offset;
        float y = mMode == PageMode.SCROLL ? offset : 0;
        if (bg != null) {
            canvas.drawBitmap(bg, x, y, null);
        }
        if (content != null) {
            canvas.drawBitmap(content, x, y, null);
        }
    }
}
