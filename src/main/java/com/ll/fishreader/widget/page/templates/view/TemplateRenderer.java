/*
 * Contract for template renderers: render on any thread, getting a result or a later callback,
 * plus style, cache and exposure hooks.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Dimension;
import android.view.View;

/**
 * 渲染接口
 */
public interface TemplateRenderer {
    /**
     * 在UI线程上直接渲染，非UI线程上切换到UI线程后通过回调返回
     *
     * @return 同步渲染成功返回结果，否则返回null
     */
    @Nullable
    @android.support.annotation.AnyThread
    RenderResult render(@NonNull TemplateViewContainer container, @Nullable RenderCallback callback);


    /**
     * 模板类型名称
     */
    String getTemplateName();


    void setStyle(@Dimension int style);

    /**
     * In AbstractTemplateView this drops pending deferred callbacks and prepares content again.
     */
    void clearCache();

    @Nullable
    RenderConfig getConfig();

    void reportExposure(@NonNull View view);
}
