/*
 * Renders a card with a title, a label and an action text above a vertical list holding one child
 * container per item, plus an optional bottom divider. bindView first decides whether the incoming
 * template differs from the one held, then stores the new one and shows or hides each header view
 * by whether its text is empty. On a change it rebuilds every child from the item list; in every
 * case it then rebinds each existing child to the item at its index. initBind does nothing, so all
 * setup happens in bindView.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7030;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 二层卡片 连续竖向item, 带标签, Title value标签可见
 */

public class ContainerCard7030 extends ReportContainerBase {

    private List<TemplateBase> itemList = new ArrayList<>();
    private List<ContainerBase> itemContainerBaseList = new ArrayList<>();

    private TextView labelTv;
    private TextView titleTv;
    private TextView actionTv;

    private LinearLayout linearContainer;
    private View bottomDivider;

    private TemplateCard7030 templateCard7030;


    @Override
    public void bindView(TemplateBase baseTemplate, int pos) {
        // This must be computed before templateCard7030 is replaced, or the comparison would see
        // the new template on both sides.
        boolean fullBind = !TemplateUtils.isSame(templateCard7030,baseTemplate);
        templateCard7030 = (TemplateCard7030) baseTemplate;

        //title
        String title = templateCard7030.getCardAttr().getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }else {
            titleTv.setVisibility(View.GONE);
        }

        //label
        String label = templateCard7030.getCardAttr().getLabel();
        if (!TextUtils.isEmpty(label)) {
            labelTv.setVisibility(View.VISIBLE);
            labelTv.setText(label);
        }else {
            labelTv.setVisibility(View.GONE);
        }

        //action
        String actionText = templateCard7030.getCardAttr().getActionText();
        if (!TextUtils.isEmpty(actionText)) {
            actionTv.setVisibility(View.VISIBLE);
            actionTv.setText(actionText);
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The jump is read from the field at tap time, so it follows whichever
                    // template was bound last; no extra data is passed to the router.
                    UrlRouter.route(getContext(), templateCard7030.getCardAttr().getActionJump(), null);
                }
            });
        }else {
            actionTv.setVisibility(View.GONE);
        }

        if (templateCard7030.isShowBottomDivider()) {
            bottomDivider.setVisibility(View.VISIBLE);
        }else {
            bottomDivider.setVisibility(View.GONE);
        }


        // 1、部分绑定 2、全部绑定
        if (fullBind) {
            // Views and containers are cleared together, which keeps child i of
            // itemContainerBaseList paired with item i of itemList.
            linearContainer.removeAllViews();
            itemContainerBaseList.clear();
            itemList = templateCard7030.getItems();
            for (int i = 0; i < itemList.size(); i++) {
                TemplateBase childTemplateBase = itemList.get(i);
                ContainerBase containerBase =
                        ContainerFactory.buildAndInflate(getContext(), childTemplateBase.getContainerId());
                // Each child spans the full width and sizes its own height.
                containerBase.getItemView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                containerBase.onBind(childTemplateBase, i);
                itemContainerBaseList.add(containerBase);
                linearContainer.addView(containerBase.getItemView());
            }
        }

        // This loop runs on every bind. After a rebuild each child is bound a second time. On a
        // partial bind it rebinds item i of the held itemList into child i, which requires
        // itemList to be at least as long as the child list.
        for (int i = 0; i < itemContainerBaseList.size(); i++) {
            TemplateBase childTemplateBase = itemList.get(i);
            itemContainerBaseList.get(i).onBind(childTemplateBase, i);
        }
    }

    @Override
    public @Nullable
    TemplateBase getTemplate() {
        return templateCard7030;
    }

    @Override
    protected int getItemLayoutId() {
        return  R.layout.container_card_7030;
    }

    @Override
    public void initBind(TemplateBase baseTemplate, int pos) {

    }

    @Override
    public void initView() {
        linearContainer = findById(R.id.container_card7030_container);
        titleTv = findById(R.id.container_card7030_title);
        actionTv = findById(R.id.container_card7030_action);
        labelTv = findById(R.id.container_card7030_label);

        bottomDivider = findById(R.id.container_card7030_bottom_divider);
    }
}
