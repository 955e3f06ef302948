/*
 * Hosts one nested container, built through ContainerFactory from the first child template's
 * container id and added under the root view group, and keeps it bound to that first child.
 * initBind creates and attaches the child; bindView rebinds it, clearing and re-adding its view
 * when the card's template changes.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ll.fishreader.R;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard2721;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;

public class ContainerCard2721 extends ReportContainerBase {
    private ViewGroup rootView;
    private TemplateCard2721 templateCard2721;
    private ContainerBase itemContainer;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_2721;
    }

    @Override
    public void initView() {
        rootView = (ViewGroup) getItemView();
    }

    @Override
    public void initBind(TemplateBase item, int pos) {
        templateCard2721 = (TemplateCard2721) item;
        // Assumes at least one child template; an empty item list makes get(0) throw.
        TemplateBase base = item.getItems().get(0);
        itemContainer = ContainerFactory.buildAndInflate(getContext(), base.getContainerId());
        itemContainer.onBind(base, 0);

        rootView.addView(itemContainer.getItemView());
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        // 当前模板数据和本地缓存的不一致，重新构建
        if (!TemplateUtils.isSame(templateCard2721, item)) {
            // Only the existing child's view is re-added; the child container itself is kept, and
            // the onBind below gives it the new first item.
            rootView.removeAllViews();
            rootView.addView(itemContainer.getItemView());
        }

        templateCard2721 = (TemplateCard2721) item;

        TemplateBase base = item.getItems().get(0);
        itemContainer.onBind(base, 0);
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return templateCard2721;
    }
}
