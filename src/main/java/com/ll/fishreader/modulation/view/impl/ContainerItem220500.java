/*
 * Shows a link item as an icon above a title. The whole item view is the click target, and a click
 * routes the jump of the item bound at that moment.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.modulation.protocol.base.LinkTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;

/**
 * Icon entry (item 2205): icon over text; a click routes the item's jump URL.
 */
public class ContainerItem220500 extends ContainerBase {
    private LinkTemplateItemBase mTemplate;
    private ImageView mIcon;
    private TextView mTitle;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_item_220500;
    }

    @Override
    public void initView() {
        mIcon = findById(R.id.container_item_220500_icon);
        mTitle = findById(R.id.container_item_220500_title);
        getItemView().setOnClickListener(v -> {
            // With no template bound yet, or an empty jump, the click does nothing.
            if (mTemplate != null && !TextUtils.isEmpty(mTemplate.getJump())) {
                UrlRouter.route(context, mTemplate.getJump(), null);
            }
        });
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        mTemplate = (LinkTemplateItemBase) item;
        mTitle.setText(mTemplate.getTitle());
        // Glide loads the icon asynchronously into the view and replaces any earlier request on
        // that same view.
        Glide.with(context).load(mTemplate.getImg()).into(mIcon);
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }
}
