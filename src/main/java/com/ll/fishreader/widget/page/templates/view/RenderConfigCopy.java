/*
 * Snapshot of a RenderConfig built through the same setters, so later changes to the original
 * don't reach it.
 */
package com.ll.fishreader.widget.page.templates.view;

import android.support.annotation.NonNull;

public class RenderConfigCopy extends RenderConfig {

    public RenderConfigCopy(@NonNull RenderConfig origin) {
        setBitmapConfig(origin.getBitmapConfig());
        setStyle(origin.getStyle());
        setCacheEnabled(origin.isCacheEnabled());
        setAnimated(origin.isAnimated());
    }
}
