/*
 * Builds a horizontal row of four child containers and binds up to four of the template's items
 * into them. initBind inflates the children, all using the container id of the first item, so it
 * needs at least one item. bindView binds items 0 to min(size, 4) - 1 and relies on the items list
 * already holding that many children.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.ll.fishreader.R;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7060;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ContainerCard7060 extends ReportContainerBase implements View.OnClickListener {

    private TemplateCard7060 mTemplateCard7060;
    private LinearLayout mLl;
    private List<ContainerBase> items = new ArrayList<>();
    private List<TemplateBase> itemTemplates;

    @Override
    public void bindView(TemplateBase baseTemplate, int pos) {
        mTemplateCard7060 = (TemplateCard7060) baseTemplate;
        itemTemplates = baseTemplate.getItems();
        // The count is capped at four: 6 items bind 4 children, while 3 items bind 3 and leave the
        // fourth child as it was.
        int totalSize = itemTemplates.size();
        totalSize = totalSize > 4 ? 4 : itemTemplates.size();
        for (int i = 0; i < totalSize; i++) {
            items.get(i).onBind(itemTemplates.get(i), i);
        }
    }

    @Override
    public @Nullable
    TemplateBase getTemplate() {
        return mTemplateCard7060;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7060;
    }


    @Override
    public void initBind(TemplateBase baseTemplate, int pos) {
        mTemplateCard7060 = (TemplateCard7060) baseTemplate;
        itemTemplates = baseTemplate.getItems();
        for (int i = 0; i < 4; i++) {
            // All four children use the first item's container id, whatever container ids the
            // other items carry.
            ContainerBase containerBase = ContainerFactory.buildAndInflate(getContext(), itemTemplates.get(0).getContainerId());
            items.add(containerBase);
            View view = containerBase.getItemView();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            // Each child has a 20dp left margin; the right margin is 28dp between children and
            // 20dp after the last one.
            lp.leftMargin = DisplayUtils.dpToPx(20);
            lp.topMargin = DisplayUtils.dpToPx(8);
            lp.bottomMargin = DisplayUtils.dpToPx(16);
            lp.rightMargin = DisplayUtils.dpToPx(i == 3 ? 20 : 28);
            view.setLayoutParams(lp);
            mLl.addView(view);
        }
    }

    @Override
    public void initView() {
        mLl = findById(R.id.container_card_7060_ll);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
