/*
 * Receives the outcome of a render, either a result or a failure.
 */
package com.ll.fishreader.widget.page.templates.view;

public interface RenderCallback {
    /**
     * 渲染完成，返回结果
     */
    void onRendered(RenderResult bitmap);

    /**
     * 渲染失败
     */
    void onFailed();
}
