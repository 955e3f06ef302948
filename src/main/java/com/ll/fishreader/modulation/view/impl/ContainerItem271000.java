/*
 * Shows a link item as a single banner image. The root view is the image and acts as the click
 * target, routing the bound item's jump.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;

/**
 * Banner image (items 2710, 2720); a click routes the item's jump URL.
 */
public class ContainerItem271000 extends ContainerBase {
    private LinkTemplateItemBase mTemplate;
    private ImageView mImage;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_item_271000;
    }

    @Override
    public void initView() {
        // The cast holds only while container_item_271000 keeps an ImageView as its root.
        mImage = (ImageView) getItemView();
        mImage.setOnClickListener(v -> {
            // Nothing happens before the first bind or when the jump is empty.
            if (mTemplate != null && !TextUtils.isEmpty(mTemplate.getJump())) {
                UrlRouter.route(context, mTemplate.getJump(), null);
            }
        });
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        mTemplate = (LinkTemplateItemBase) item;
        // Glide replaces any earlier load on this view, so quick rebinding shows only the latest
        // image.
        Glide.with(context).load(mTemplate.getImg()).into(mImage);
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }
}
