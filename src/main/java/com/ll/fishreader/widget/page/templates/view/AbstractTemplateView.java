/*
 * Turns a subclass-made View into a rendered result on the main thread, either at once or later
 * through a callback. render calls renderInternal directly on the main thread; elsewhere it posts
 * renderDeferred there and returns null. Each render snapshots config into a RenderConfigCopy,
 * which goes to createView and to the result. For non-deferred subclasses the view is briefly
 * attached to the container, drawn into a ManagedBitmap and detached. Deferred subclasses instead
 * park the result and callback in a 10-entry LRU cache keyed by view until they call finishCached.
 */
package com.ll.fishreader.widget.page.templates.view;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Dimension;
import android.util.LruCache;
import android.view.View;

import com.ll.fishreader.widget.page.templates.view.bitmap.ManagedBitmap;

/**
 * 基础view型模板(获取当前view对应的图片)
 */
public abstract class AbstractTemplateView implements TemplateRenderer {

    private static final String TAG = "TemplateViewDrawable";

    /**
     * 延后绘制的view存个映射，数据加载完成后发出通知
     */
    private LruCache<View, CacheEntry> viewCache = new LruCache<>(10);

    protected RenderConfig config;

    @Override
    @Nullable
    @android.support.annotation.AnyThread
    public RenderResult render(@NonNull TemplateViewContainer container, @Nullable RenderCallback callback) {
        // Compares threads to detect the main thread, the only thread where views are created and
        // drawn here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return renderInternal(container, callback);
        } else {
            // 切换到UI线程上执行
            AndroidSchedulers.mainThread().scheduleDirect(() -> renderDeferred(container, callback));
            // Null here only means the result will arrive through the callback.
            return null;
        }
    }

    @Override
    @Nullable
    public RenderConfig getConfig() {
        return this.config;
    }

    /**
     * createConfig runs before subclass field initializers, so it must not depend on subclass
     * fields.
     */
    public AbstractTemplateView() {
        config = createConfig();
    }

    @Override
    public void setStyle(@Dimension int style) {
        // With a null config, style changes are ignored.
        if (config != null) {
            config.setStyle(style);
        }
    }

    private RenderResult renderInternal(@NonNull TemplateViewContainer container, @Nullable RenderCallback callback) {
        // The copy freezes this render's settings, so a later setStyle on config does not affect a
        // view already being built.
        RenderConfigCopy configCopy = config == null ? null : new RenderConfigCopy(config);
        View view = createView(container.getContext(), container, configCopy);
        RenderResult result = null;
        if (view != null) {
            result = new RenderResult(this);
            result.setConfig(configCopy);
            result.setView(view);
            if (!isDeferred()) {
                // INVISIBLE keeps the view laid out but not shown while it is attached for
                // drawing.
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
                container.addView(view);

                // Draws with the live config, not the copy that was given to createView.
                ManagedBitmap binder = TemplateViewManager.getInstance().drawViewToBitmap(view, getConfig());
                result.setBinder(binder);

                // Detached right after drawing, so the container keeps only the bitmap.
                container.removeView(view);
                return result;
            } else {
                // No result is returned here; the callback fires when the subclass calls
                // finishCached with this view.
                cacheResult(view, result, callback);
            }

        } else if (isDeferred() && callback != null) {
            // no view to finish later: the callback hears the failure now
            callback.onFailed();
        }
        return null;
    }

    /**
     * 在UI线程上渲染，结果通过回调返回
     */
    private void renderDeferred(@NonNull TemplateViewContainer container, @Nullable RenderCallback callback) {
        // A null result from a deferred render is not a failure; its callback fires from
        // finishCached, or from renderInternal when no view was made.
        RenderResult result = renderInternal(container, callback);
        // A non-null result can only come from the non-deferred path, so it is delivered at once.
        if (result != null) {
            if (callback != null) {
                callback.onRendered(result);
            }
        } else if (!isDeferred()) {
            //未开启异步的情况下也无法画出bitmap
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * At most 10 entries are kept. An entry evicted by newer ones, or by clearCache, never has its
     * callback run.
     */
    private void cacheResult(View view, RenderResult result, RenderCallback callback) {
        if (view == null) {
            return;
        }
        CacheEntry entry = new CacheEntry();
        entry.callback = callback;
        entry.result = result;
        // View does not override equals, so keys match by identity; rendering the same view again
        // replaces its entry.
        viewCache.put(view, entry);
    }

    /**
     * 通过指定的数据和配置，创建一个目标view
     *
     * @return 可根据config自行配置view的一些属性
     */
    @MainThread
    @Nullable
    public abstract View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable RenderConfigCopy config);

    /**
     * 延后绘制的view完成后通知回调，并移除映射
     */
    protected void finishCached(boolean success, @NonNull View view) {
        if (view == null) {
            return;
        }
        // Unknown or already finished views are ignored. On failure the callback hears onFailed.
        CacheEntry entry = viewCache.get(view);
        if (entry == null) return;
        RenderCallback callback = entry.callback;
        // A success with no stored result is still reported as onFailed.
        if (success) {
            RenderResult result = entry.result;
            if (callback != null) {
                if (result != null) {
                    callback.onRendered(result);
                } else {
                    callback.onFailed();
                }
            }
        } else if (callback != null) {
            callback.onFailed();
        }
        // Removing the entry makes a second finishCached for the same view do nothing.
        viewCache.remove(view);
    }

    private static class CacheEntry {
        RenderResult result;
        RenderCallback callback;
    }

    /**
     * 获取一个默认的config
     */
    @Nullable
    public abstract RenderConfig createConfig();

    public abstract void prepareContent();

    public abstract boolean isDeferred();

    @Override
    public void clearCache() {
        // Pending callbacks are dropped without notice before the subclass rebuilds its content.
        viewCache.evictAll();
        prepareContent();
    }
}
