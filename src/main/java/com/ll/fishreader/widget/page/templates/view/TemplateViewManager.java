/*
 * Single shared hub that registers named template renderers, creates drawables for them and
 * forwards page events to every drawable still alive. Drawables are held weakly, so dispatchEvent
 * also prunes those that were collected. Each drawable calls back here for the container its view
 * is attached to, for the current page and mode, and for drawViewToBitmap, which rasterises a view
 * into a cached bitmap. setContainer and setPage must come before drawables can render or read
 * page state; reset releases everything and clears both.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.pangolin.AdTemplateView;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.PageContext;
import com.ll.fishreader.widget.page.PageLoader;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.templates.view.bitmap.BitmapCache;
import com.ll.fishreader.widget.page.templates.view.bitmap.ManagedBitmap;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateViewManager {

    private static final String TAG = "TemplateViewDrawable";
    private long lastTimestamp = 0;
    private int pendingCount = 0;
    private static final int CACHE_SIZE = 2;
    private static TemplateViewManager instance = null;
    private TemplateViewContainer container;
    /**
     * The key is width x height plus bitmap config, such as "720x300-ARGB_8888". Views with the
     * same size and config share one bitmap, and each draw clears it first.
     */
    private BitmapCache bitmapCache = new BitmapCache(CACHE_SIZE);
    /**
     * showAsync(true) dispatches 5 and showAsync(false) dispatches 6.
     */
    private static final int EVENT_SHOW = 5;
    /**
     * Weak, so this list does not keep a drawable alive. A copy-on-write list lets dispatchEvent
     * iterate a snapshot while createDrawable or track add entries, without throwing.
     */
    private List<WeakReference<TemplateViewDrawable>> drawables = new CopyOnWriteArrayList<>();
    /**
     * Scratch list filled during one dispatchEvent and emptied at its end.
     */
    private List<WeakReference<TemplateViewDrawable>> staleDrawables = new ArrayList<>();
    @Nullable
    private PageContext page;
    /**
     * Keyed by template name; a second put under the same name replaces the first.
     */
    private Map<String, TemplateRenderer> templateMap = new HashMap<>();

    private TemplateViewManager() {

    }

    public static TemplateViewManager getInstance() {
        if (instance == null) {
            instance = new TemplateViewManager();
        }
        return instance;
    }


    /**
     * Runs on the main thread. Only margin layout params are changed, and top and bottom get the
     * same value. Outside SCROLL mode, including when no page is set, both are reset to 0.
     */
    private void applyTopMargin(int marginTop) {
        TemplateViewContainer container = this.container;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            PageMode pageMode = getPageMode();
            boolean reset = PageMode.SCROLL != pageMode;
            marginTop = reset ? 0 : marginTop;
            params.topMargin = marginTop;
            params.bottomMargin = marginTop;
            container.setLayoutParams(params);
        }
    }

    private void dispatchShow(boolean isShow) {
        dispatchEvent(isShow ? EVENT_SHOW : 6);
    }


    /**
     * Returns null when anything throws, for example when createBitmap refuses a zero width or
     * height because the view is not yet measured; drawView then draws nothing. A missing config
     * falls back to a default RenderConfig for the bitmap config.
     */
    @Nullable
    ManagedBitmap drawViewToBitmap(@NonNull View view, @Nullable RenderConfig config) {

        try {
            if (config == null) config = new RenderConfig();
            String key = view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + "-" + config.getBitmapConfig().name();
            ManagedBitmap binder = bitmapCache.get(key);

            if (binder == null) {
                LogUtil.debug(TAG, "create new ManagedBitmap!");
                // On a cache miss, a bitmap of exactly the measured size is created and stored
                // under the key.
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), config.getBitmapConfig());
                binder = new ManagedBitmap(bitmap, key);
                binder.setPersistent(true);

                bitmapCache.put(binder);
            }
            if (view.isLayoutRequested()) {
                // content set since the last layout is laid out in the same room before it is drawn
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
            // Cleared first because the bitmap may still hold pixels from another view of the same
            // size and config.
            binder.getBitmap().eraseColor(Color.TRANSPARENT);
            view.draw(new Canvas(binder.getBitmap()));
            return binder;
        } catch (Exception e) {
            return null;
        }
    }

    public TemplateRenderer getTemplate(@NonNull String name) {
        return templateMap.get(name);
    }

    @MainThread
    public void dispatchEvent(int event) {
        for (WeakReference<TemplateViewDrawable> wr : drawables) {
            if (wr != null && wr.get() != null) {
                wr.get().onPageEvent(event);
            } else {
                staleDrawables.add(wr);
            }
        }
        drawables.removeAll(staleDrawables);
        staleDrawables.clear();
    }

    public void setPage(PageContext page) {
        this.page = page;
    }

    public void setContainer(@NonNull TemplateViewContainer container) {
        this.container = container;
    }

    public void addTemplate(@NonNull TemplateRenderer template) {
        putTemplate(template.getTemplateName(), template);
    }

    public void putTemplate(@NonNull String name, @NonNull TemplateRenderer template) {
        templateMap.put(name, template);
    }

    public void showAsync(boolean isShow) {
        // May be called off the main thread; RxAndroid schedules the dispatch on the Android main
        // thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> dispatchShow(isShow));
    }

    /**
     * The drawable receives page events at once. The caller must keep it reachable, since this
     * list holds only a weak reference.
     */
    public TemplateViewDrawable createDrawable(@NonNull TemplateRenderer renderer) {
        TemplateViewDrawable drawable = new TemplateViewDrawable(this, renderer);
        drawables.add(new WeakReference<>(drawable));
        return drawable;
    }

    /**
     * Page events reach a drawable made elsewhere from now on.
     */
    void track(@NonNull TemplateViewDrawable drawable) {
        drawables.add(new WeakReference<>(drawable));
    }

    @Nullable
    public TemplateViewDrawable createDrawableByKey(@NonNull String key) {
        // Returns null when no renderer is registered under the key.
        TemplateRenderer renderer = getTemplate(key);
        if (renderer == null) {
            return null;
        }
        return createDrawable(renderer);
    }

    @NonNull
    public List<TemplateRenderer> getTemplates() {
        // Returns a new list, so changing it leaves the registry alone; the order follows the
        // HashMap and is unspecified.
        List<TemplateRenderer> list = new ArrayList<>(templateMap.size());
        for (Map.Entry<String, TemplateRenderer> entry : templateMap.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public void onPageChanged(PageContext context) {
        updateContainerMargins(context);
    }

    @Nullable
    public PageContext getPage() {
        return page;
    }

    public void updateContainerMargins(PageContext context) {
        // Half the page height below the top inset becomes the margin: height 1920 and inset 120
        // give (1920 - 120) / 2 = 900, which applyTopMargin keeps only in SCROLL mode. Nothing
        // happens while no container is set.
        int marginTop = (context.getViewHeight() - context.getTopInset()) / 2;
        if (container == null) {
            return;
        }
        AndroidSchedulers.mainThread().scheduleDirect(() -> applyTopMargin(marginTop));
    }

    @Nullable
    public TemplateViewContainer getContainer() {
        return container;
    }

    @Nullable
    PageMode getPageMode() {
        // Null when no page or loader is set; callers treat that as not SCROLL.
        if (page == null) return null;
        PageLoader loader = page.getLoader();
        return loader != null ? loader.getPageMode() : null;
    }

    @Nullable
    TxtPage getPageState() {
        // Walks from page to loader to current page, returning null at the first missing link.
        if (page == null) {
            return null;
        }
        PageLoader loader = page.getLoader();
        if (loader == null) {
            return null;
        }
        TxtPage localPage = loader.getCurPage();
        if (localPage == null) {
            return null;
        }
        return localPage;
    }


    public void releaseTemplates() {
        // Only AdTemplateView renderers are cleared and unregistered. Keys are gathered first,
        // because removing from a HashMap while iterating its entry set throws
        // ConcurrentModificationException.
        List<String> removeList = new ArrayList<>();
        for (Map.Entry<String, TemplateRenderer> entry : templateMap.entrySet()) {
            if (entry.getValue() instanceof AdTemplateView) {
                removeList.add(entry.getKey());
                entry.getValue().clearCache();
            }
        }
        for (String key : removeList) {
            templateMap.remove(key);
        }
    }

    /**
     * Drawables are released and dropped. Template caches are cleared, but the templates stay
     * registered.
     */
    public void reset() {
        page = null;
        for (WeakReference<TemplateViewDrawable> wr : drawables) {
            if (wr.get() != null) {
                // release detaches each view and recycles its bitmap before the list is cleared.
                wr.get().release();
            }
        }
        drawables.clear();
        // With the container dropped, getContainer returns null, so new drawables cannot render
        // until setContainer is called again.
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        for (Map.Entry<String, TemplateRenderer> entry : templateMap.entrySet()) {
            entry.getValue().clearCache();
        }
        bitmapCache.clear();
        lastTimestamp = 0;
        pendingCount = 0;
    }
}
