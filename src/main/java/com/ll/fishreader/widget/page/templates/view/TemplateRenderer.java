package com.ll.fishreader.widget.page.templates.view;

import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.annotation.o;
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
    @ag
    @android.support.annotation.d_2
    RenderResult render(@af TemplateViewContainer container, @ag RenderCallback callback);


    /**
     * 模板类型名称
     */
    String getTemplateName();


    /**
     * Stored in the renderer's config and applied to renders that start afterwards.
     */
    void setStyle(@o int style);

    void clearCache();

    @ag
    RenderConfig getConfig();

    void reportExposure(@af View view);
}
