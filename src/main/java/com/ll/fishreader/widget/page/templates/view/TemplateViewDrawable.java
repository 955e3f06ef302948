/*
 * Draws a template-rendered view into a page canvas as a bitmap, and keeps the live view in the
 * manager's container at the same spot so it can be shown and clicked. drawAd stores the canvas
 * and margins, has the renderer build the view once, then posts drawView to the main thread, which
 * attaches the view, rasterises it through the manager and draws the bitmap. The renderer answers
 * through onRendered, which redraws with a fresh bitmap, replays the last page state and schedules
 * another refresh on a shared background thread. Page events arrive through onPageEvent, which
 * moves, shows or hides the live view; release undoes all of it.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.MainThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.pangolin.searchAd.view.SearchAdView;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.PageContext;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.templates.AdTemplate;
import com.ll.fishreader.widget.page.templates.view.bitmap.ManagedBitmap;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TemplateViewDrawable extends AdTemplate implements RenderCallback {

    private static final String TAG = "TemplateViewDrawable";
    /**
     * Posts work to the UI thread; drawView and dispatchState touch views, so they run here.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One background thread is shared by every instance. release() removes only this drawable's
     * pending update.
     */
    private static Handler asyncHandler;

    /**
     * Source of the container the live view is added to, of the current page and mode, and of the
     * bitmap that drawView draws.
     */
    @NonNull
    private TemplateViewManager manager;
    // Margin配置
    private int marginTop;
    private int marginLeft;
    private int marginRight;
    /**
     * Stored only so onRendered can repeat the last drawInternal call; nothing uses it for
     * placement.
     */
    private int right;

    static {
        // Started when the class loads; scheduleUpdate posts the periodic refresh to this looper.
        HandlerThread thread = new HandlerThread("asyncHandlerThread");
        thread.start();
        asyncHandler = new Handler(thread.getLooper());
    }

    @NonNull
    private TemplateRenderer template;
    /**
     * Last canvas passed to drawInternal; onRendered redraws only while it is set, and release
     * clears it.
     */
    @Nullable
    private Canvas canvas;
    /**
     * Written by onRendered, which UpdateRunnable calls on the background thread, and read on the
     * main thread, hence volatile.
     */
    @Nullable
    private volatile RenderResult viewHolder;
    @Nullable
    private UpdateRunnable updateRunnable;
    private Paint paint = new Paint();

    /**
     * Set by onExposed, by event 2 for the current page's ad and by event 6; cleared by event 0,
     * by event 2 for another page, and by release. updateMargins shows the view only while this is
     * true.
     */
    private AtomicBoolean viewReady = new AtomicBoolean(false);
    /**
     * Last event passed to applyState, -1 before any and after release; dispatchState replays it
     * after each render.
     */
    private AtomicInteger state = new AtomicInteger(-1);

    /**
     * Set by release and cleared by onExposed; while it is set, onPageEvent ignores every event.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(false);


    /**
     * Read once from the template; when it is null, both the periodic refresh and drawing stay on.
     */
    @Nullable
    private RenderConfig config;

    TemplateViewDrawable(@NonNull TemplateViewManager manager, @NonNull TemplateRenderer template) {
        this.manager = manager;
        this.template = template;
        config = template.getConfig();
    }

    /**
     * Runs on the main thread. The view is attached first so it is measured. The bitmap is rebuilt
     * when there is none, when it was recycled, or when updateDrawable asks for the latest
     * content; the old one is recycled before the manager rasterises the view again.
     */
    private void drawView(boolean updateDrawable, Canvas canvas, int marginLeft, int marginTop) {
        ensureCurrentView();
        if (viewHolder == null) {
            return;
        }

        View view = viewHolder.getView();
        if (view == null) {
            return;
        }

        ManagedBitmap newBinder = viewHolder.getBinder();
        if (newBinder == null || newBinder.isRecycled() || updateDrawable) {
            if (newBinder != null) {
                newBinder.recycle();
            }
            newBinder = manager.drawViewToBitmap(view, template.getConfig());
            viewHolder.setBinder(newBinder);
        }

        // drawViewToBitmap returns null on failure, and nothing is drawn then; the bitmap is
        // placed at the stored left and top margins.
        if (newBinder != null && !newBinder.isInvalid() && canvas != null) {
            canvas.drawBitmap(newBinder.getBitmap(), marginLeft, marginTop, paint);
        }

    }


    /**
     * Used after a scroll placement. Layout params are reapplied only when a margin changed, and
     * the view is made visible whatever viewReady holds.
     */
    private void applyLayout(boolean updateParams, View view, ViewGroup.MarginLayoutParams lp) {
        if (updateParams) {
            view.setLayoutParams(lp);
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        onHolderChanged(viewHolder);
    }

    private static void hideView(View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void onHolderChanged(RenderResult viewHolder) {
    }

    /**
     * Like applyLayout, but onHolderChanged runs only when the view actually turns visible.
     */
    private void applyLayoutAndShow(boolean updateParams, View view, ViewGroup.MarginLayoutParams lp) {
        if (updateParams) {
            view.setLayoutParams(lp);
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            onHolderChanged(viewHolder);
        }
    }

    /**
     * Adds the rendered view to the manager's container when it sits elsewhere or nowhere. It is
     * hidden first so it does not appear before its margins are set. Synchronized because
     * drawView, onExposed and page events all call it.
     */
    @MainThread
    private synchronized void ensureCurrentView() {
        if (viewHolder == null) {
            return;
        }
        ViewGroup container = manager.getContainer();
        if (container == null) {
            return;
        }
        try {
            View currentView = viewHolder.getView();

            if (currentView == null) return;
            if (currentView.getParent() != container) {
                if (currentView.getVisibility() != View.INVISIBLE) {
                    currentView.setVisibility(View.INVISIBLE);
                }
                container.addView(currentView);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "ensureCurrentView error!", e);
        }
    }

    private static void hideViewDirectly(View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the margins from the last drawInternal into the view's own layout params, changing
     * them in place. updateParams only decides whether setLayoutParams is called to request a new
     * layout. A view not yet attached by ensureCurrentView is skipped, and the work is posted to
     * the view so it runs on the UI thread.
     */
    private void updateMargins() {
        if (viewHolder == null) {
            return;
        }
        View view = viewHolder.getView();
        if (view == null || view.getParent() == null) {
            return;
        }
        if (viewReady.get()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            boolean updateParams = !(lp.topMargin == marginTop && lp.leftMargin == marginLeft && lp.rightMargin == marginRight);
            if (updateParams) {
                lp.topMargin = marginTop;
                lp.leftMargin = marginLeft;
                lp.rightMargin = marginRight;
            }
            view.post(() -> applyLayoutAndShow(updateParams, view, lp));
        } else {
            view.post(() -> hideView(view));
        }
    }


    /**
     * Records the event before deciding readiness so dispatchState can replay it; events other
     * than 0 and 2 leave viewReady unchanged.
     */
    private void applyState(int state) {
        this.state.set(state);
        AtomicBoolean viewReady = this.viewReady;
        switch (state) {
            case 2: {
                TxtPage page = manager.getPageState();
                // A repeated event 2 for the page shown keeps the view ready.
                if (page != null && page.pageAd != null && page.pageAd.adTemplate == this) {
                    viewReady.set(true);
                    break;
                }
                // not shown on the current page: reset like event 0
            }
            case 0: {
                viewReady.set(false);
                break;
            }
            case 1: {
                break;
            }
            default:
                break;
        }
    }

    /**
     * Places the view relative to the page's top offset; paddingBottom is the view height minus
     * the top inset, or 168 without a page. With height 1920, inset 120, offset 2000 and stored
     * top margin 40, the top margin becomes 2000 + 40 - 1800 = 240. A zero offset, which release
     * sets, skips placement.
     */
    private void updateScrollLayout() {
        if (viewHolder == null) {
            return;
        }
        View view = viewHolder.getView();
        if (view == null || view.getParent() == null) return;
        int topOffset = getTopOffset();
        if (topOffset == 0) return;
        PageContext pageContext = manager.getPage();
        int paddingBottom = pageContext != null ? (pageContext.getViewHeight() - pageContext.getTopInset()) : 168;
        int marginTop = topOffset + this.marginTop - paddingBottom;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean updateParams = !(lp.topMargin == marginTop && lp.leftMargin == marginLeft && lp.rightMargin == marginRight);
        if (updateParams) {
            lp.topMargin = marginTop;
            lp.leftMargin = marginLeft;
            lp.rightMargin = marginRight;
        }
        view.post(() -> applyLayout(updateParams, view, lp));
    }

    private void scheduleUpdate() {
        // When a config exists and disables caching, this returns at once, which also ends the
        // refresh loop. One runnable per drawable is reused and given the current holder each
        // time.
        RenderConfig config = this.config;
        if (config != null && !config.isCacheEnabled()) return;
        if (updateRunnable == null) {
            updateRunnable = new UpdateRunnable();
        }
        updateRunnable.setDrawable(this);
        updateRunnable.setViewHolder(viewHolder);
        // run() calls onRendered, which calls this again, so the refresh repeats every 500 ms
        // until release removes it. It replays the holder captured here.
        asyncHandler.postDelayed(updateRunnable, 500);
    }

    /**
     * Replays the last page event after a render: state 1 reapplies margins, 3 reapplies the
     * scroll position, and 4 or any other state does nothing.
     */
    private void dispatchState() {
        if (state.get() == 4) {
            return;
        }
        if (state.get() == 1) {
            ensureCurrentView();
            updateMargins();
        } else if (state.get() == 3) {
            ensureCurrentView();
            updateScrollLayout();
        }
    }

    @Override
    protected void showAd(Context context, View view) {
        if (viewHolder != null) {
            View contentView = viewHolder.getView();
            if (contentView instanceof SearchAdView) {
                contentView.performClick();
            }
        }
    }

    @Override
    public
    @android.support.annotation.AnyThread
    void drawAd(Canvas canvas, int top, int left, int paddingH, int right) {
        // paddingH is passed through as the right margin, and updateDrawable is false, so a cached
        // bitmap is reused.
        drawInternal(canvas, top, left, paddingH, right, false);
    }

    public
    @android.support.annotation.AnyThread
    void drawInternal(Canvas canvas, final int marginTop, final int marginLeft, final int marginRight, final int right, boolean updateDrawable) {
        // Stored so later renders and page events use the newest position.
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.right = right;
        if (this.canvas == null || this.canvas != canvas) {
            this.canvas = canvas;
        }
        // The view is rendered once, and only when a container exists; this drawable is passed as
        // the callback, so the result arrives through onRendered.
        if (viewHolder == null && manager.getContainer() != null) {
            viewHolder = template.render(manager.getContainer(), this);
        }
        if (viewHolder == null) return;
        RenderConfig config = this.config;
        // When a config's isAnimated() is false, the render still happens but nothing is drawn to
        // the canvas.
        if (config != null && !config.isAnimated()) return;
        // The lambda captures the arguments, not the fields, so a later drawInternal cannot change
        // this draw.
        mainHandler.post(() -> drawView(updateDrawable, canvas, marginLeft, marginTop));
    }


    @Override
    public @MainThread
    void onExposed(View adView) {
        // Clearing destroyed lets page events through again after release.
        destroyed.set(false);
        viewReady.set(true);
        ensureCurrentView();
    }

    @Override
    public void onRendered(RenderResult result) {
        // Redraws only when a canvas is known, forcing a fresh bitmap. The state replay is posted
        // after that draw, so the main thread runs them in that order.
        viewHolder = result;
        if (canvas != null) {
            drawInternal(canvas, marginTop, marginLeft, marginRight, right, true);
            mainHandler.post(this::dispatchState);
        }
        scheduleUpdate();
    }


    @Override
    protected boolean handleTouchRect(Context context, View contentView, MotionEvent event, int deltaX, int deltaY) {
        return false;
    }

    @Override
    protected boolean hasAd() {
        // Only a SearchAdView counts, matching what showAd can click.
        return viewHolder != null && viewHolder.getView() instanceof SearchAdView;
    }

    @MainThread
    void onPageEvent(int eventType) {
        // 将要销毁的Page监听事件丢掉，防止ViewState被篡改
        if (destroyed.get()) {
            return;
        }
        applyState(eventType);
        if (viewHolder == null || viewHolder.getView() == null) return;
        View contentView = viewHolder.getView();
        ensureCurrentView();
        if (eventType == 0) {
            contentView.post(() -> hideViewDirectly(contentView));
        } else if (eventType == 1) {
            updateMargins();
        } else if (eventType == 3) {
            updateScrollLayout();
        } else if (eventType == 6) {
            if (manager.getPageMode() != PageMode.SCROLL) {
                TxtPage page = manager.getPageState();
                if (page == null || page.pageAd == null || page.pageAd.adTemplate != this) {
                    return;
                }
                viewReady.set(true);
                onPageEvent(1);
            } else {
                onPageEvent(3);
            }
        }
    }

    @Override
    public void release() {
        LogUtil.debug(TAG, this + ",Page onDestroy!");
        destroyed.set(true);
        viewReady.set(false);
        state.set(-1);
        marginTop = 0;
        marginLeft = 0;
        marginRight = 0;
        right = 0;
        setTopOffset(0);
        canvas = null;
        asyncHandler.removeCallbacks(updateRunnable);
        if (viewHolder != null) {
            View adView = viewHolder.getView();
            if (adView != null) {
                // The view is detached from its parent, then reportExposure is called on the
                // holder's renderer, and finally the holder's bitmap is recycled.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                viewHolder.getRenderer().reportExposure(adView);
            }
            if (viewHolder.getBinder() != null) {
                viewHolder.getBinder().recycle();
            }
        }
        viewHolder = null;
    }

    @Override
    public void onFailed() {
    }

    @Override
    public int getHeight() {
        PageContext pageContext = manager.getPage();
        int topInset = pageContext != null ? pageContext.getTopInset() : 0;
        View contentView = viewHolder != null ? viewHolder.getView() : null;
        if (contentView != null && contentView.getMeasuredHeight() > 0) {
            int measuredHeight = contentView.getMeasuredHeight();
            return topInset > 0 && measuredHeight > topInset ? topInset : measuredHeight;
        }

        RenderConfig config = this.config;
        if (config != null && config.getStyle() > 0) {
            int pxValue = DisplayUtils.dp2px((float) this.config.getStyle());
            return topInset > 0 && pxValue > topInset ? topInset : pxValue;
        }

        if (viewHolder == null) {
            return super.getHeight();
        }
        return super.getHeight();
    }

    /**
     * Keeps the drawable and holder reachable until it runs or release removes it.
     */
    static class UpdateRunnable implements Runnable {
        RenderResult viewHolder;
        TemplateViewDrawable drawable;

        void setViewHolder(RenderResult viewHolder) {
            this.viewHolder = viewHolder;
        }

        public void setDrawable(TemplateViewDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void run() {
            if (drawable != null && viewHolder != null) {
                drawable.onRendered(viewHolder);
            }
        }
    }

}
