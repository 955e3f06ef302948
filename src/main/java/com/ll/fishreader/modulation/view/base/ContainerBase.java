/*
 * Base of every view container. inflate must run first, because it sets the context and item view
 * that initView, findById and the binds rely on. onBind then sends each bind through the one-time
 * initBind and the per-bind bindView, and subscriptions added with addDisposable are cleared when
 * the view detaches.
 */
package com.ll.fishreader.modulation.view.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * View holder of one template. initBind runs once for the first template bound, bindView on every
 * bind.
 */
public abstract class ContainerBase {
    protected Context context;
    private View itemView;
    private boolean initBound = false;
    private CompositeDisposable disposables;

    /**
     * Inflates the container's layout (without a parent) and finds its views.
     */
    public void inflate(Context context) {
        this.context = context;
        // With no parent and attachToRoot false, the inflated root itself is returned and stays
        // detached until a parent adds it.
        itemView = LayoutInflater.from(context).inflate(getItemLayoutId(), null, false);
        initView();
    }

    public Context getContext() {
        return context;
    }

    public View getItemView() {
        return itemView;
    }

    @LayoutRes
    protected abstract int getItemLayoutId();

    public abstract void initView();

    public void initBind(TemplateBase item, int pos) {
    }

    public abstract void bindView(TemplateBase item, int pos);

    @Nullable
    public abstract TemplateBase getTemplate();

    public void onBind(TemplateBase item, int pos) {
        // The flag is set before initBind runs, so only the first template bound gets initBind. A
        // container that is rebound to another template skips it.
        if (!initBound) {
            initBound = true;
            initBind(item, pos);
        }
        bindView(item, pos);
    }

    public void onViewAttachedToWindow(TemplateBase item) {
    }

    /**
     * Drops the subscriptions made while the view was attached.
     */
    public void onViewDetachedFromWindow() {
        if (disposables != null) {
            // clear, unlike dispose, keeps the composite usable, so the same container can add new
            // subscriptions after it is attached again.
            disposables.clear();
        }
    }

    protected void addDisposable(Disposable disposable) {
        // Created lazily, so containers that never subscribe allocate no composite at all.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findById(int id) {
        return (V) itemView.findViewById(id);
    }
}
