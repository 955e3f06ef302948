/*
 * Shows a titled card with an optional label and action button, above a list of child containers
 * showing displayNum of the template's items at a time. All items sit in a FIFO queue.
 * pullDisplayItems returns the batch on screen to the tail and takes the next displayNum from the
 * head, so repeated calls cycle through the items. bindView rebuilds the child views only when the
 * template changed or changeDisplay asks for a rotation; otherwise refreshItems just rebinds the
 * existing children. With no jump URL, the action button rotates the batch by setting
 * changeDisplay and calling bindView again.
 */
package com.ll.fishreader.modulation.view.impl;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.modulation.protocol.base.Stat;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7010;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.modulation.view.support.DisplayMoreHelper;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ContainerCard7010 extends ReportContainerBase {
    private TemplateCard7010 templateCard7010;

    private static final int DEFAULT_DISPLAY_NUM = 3;

    private int displayNum = DEFAULT_DISPLAY_NUM;

    /**
     * Set by the action button when it has no jump URL, then read and cleared by bindView so it
     * rotates to the next batch without resetting the queue.
     */
    private boolean changeDisplay = false;

    // 所有的数据Item数据
    private Queue<TemplateBase> allItemQueue = new LinkedBlockingQueue<>();

    // 前 'displayNum' 个展示的Item
    private List<TemplateBase> currentItemList = new ArrayList<>();


    /**
     * Child containers in the same order as currentItemList; refreshItems indexes both by the same
     * positions, so they must be rebuilt together.
     */
    private List<ContainerBase> itemContainerBaseList = new ArrayList<>();

    private LinearLayout linearContainer;
    private TextView titleTv, actionTv, labelTv;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7010;
    }

    @Override
    public void initView() {

        linearContainer = findById(R.id.container_card7010_container);
        titleTv = findById(R.id.container_card7010_title);
        actionTv = findById(R.id.container_card7010_action);
        labelTv = findById(R.id.container_card7010_label);
    }

    /**
     * Left empty: the title, button and child list are all set up in bindView.
     */
    @Override
    public void initBind(TemplateBase item, int pos) {

    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        // 是否数据发生变化
        boolean dataChanged = !TemplateUtils.isSame(templateCard7010, item);
        // 更新当前的数据
        templateCard7010 = (TemplateCard7010) item;

        titleTv.setText(templateCard7010.getCardAttr().getTitle());
        String labelString = templateCard7010.getCardAttr().getLabel();
        // 标签
        if (!TextUtils.isEmpty(labelString)) {
            labelTv.setVisibility(View.VISIBLE);
            labelTv.setText(labelString);
        } else {
            labelTv.setVisibility(View.GONE);
        }
        String buttonStr = templateCard7010.getCardAttr().getActionText();
        String buttonUrl = templateCard7010.getCardAttr().getActionJump();
        // 右边按钮
        if (!TextUtils.isEmpty(buttonStr)) {
            actionTv.setVisibility(View.VISIBLE);
            actionTv.setText(buttonStr);
            Map<String, String> params = UrlRouter.parseQuery(buttonUrl);
            // An action_icon query parameter in the jump URL adds the more-icon drawable with
            // padding and the first text color; otherwise only the second color is set.
            if (params != null && params.get("action_icon") != null) {
                actionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_modulation_card_action_button_more), null);
                actionTv.setCompoundDrawablePadding(DisplayUtils.dpToPx(8.0F));
                actionTv.setTextColor(Color.parseColor("#FF9EA7AF"));
            } else {
                actionTv.setTextColor(Color.parseColor("#FF040C12"));
            }
            if (!TextUtils.isEmpty(buttonUrl)) {
                actionTv.setOnClickListener(v -> {
                    Stat stat = templateCard7010.stat;
                    EventTracker.create("gddj")
                            .put("viewed", stat.getViewId())
                            .put("mi", stat.getMi())
                            .putExtra("modid", stat.getModId()).report();
                    UrlRouter.route(context, buttonUrl, DisplayMoreHelper.gatherBooksInfo(templateCard7010));
                });
            } else {
                actionTv.setOnClickListener(view -> {
                    Stat stat = item.stat;
                    EventTracker.create("hyp")
                            .put("viewed", stat.getViewId())
                            .put("mi", stat.getMi())
                            .putExtra("modid", stat.getModId()).report();
                    changeDisplay = true;
                    bindView(templateCard7010, pos);
                });
            }
        } else {
            actionTv.setVisibility(View.GONE);
        }

        if (dataChanged || changeDisplay) {
            if (!changeDisplay) {
                // Reset from the template only here; the clamp below may lower it, and rotations
                // keep the clamped value.
                displayNum = templateCard7010.getMinCapacity();
                List<TemplateBase> templateItems = item.getItems();
                allItemQueue.clear();
                // The previous template's batch must not be pushed back into the new queue.
                currentItemList.clear();
                if (templateItems != null) {
                    allItemQueue.addAll(templateItems);
                }

                // Example: a min capacity of 3 with 2 items shows 2, and a min capacity of 0 shows
                // every item.
                if (allItemQueue.size() < displayNum || displayNum == 0) {
                    displayNum = allItemQueue.size();
                }
            }
            changeDisplay = false;
            // Old child views are dropped because itemBindTogether creates a fresh container for
            // each item of the new batch.
            linearContainer.removeAllViews();
            itemContainerBaseList.clear();
            // 获取展示数据
            pullDisplayItems(currentItemList);
            // 刷新列表
            itemBindTogether(currentItemList);
        }
        // Runs on every bind, so children created just above are bound a second time. With no
        // change it rebinds the existing children to the same batch.
        refreshItems(currentItemList);
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return templateCard7010;
    }

    /**
     * 计算展示Item
     * @param target   用于数据装载的容器
     */
    private void pullDisplayItems(List<TemplateBase> target) {
        // 将之前展示的，放入数据源下
        allItemQueue.addAll(target);
        // 清空装载容器
        target.clear();
        // 头部取出来等于 ‘displayNum’数目的数据
        for (int i = 0; i < displayNum; i++) {
            // The clamp in bindView keeps displayNum at most the item count, and the previous
            // batch is returned first, so the queue holds enough items here. Example with items
            // A–E and displayNum 3: the first call yields A,B,C and leaves D,E. The next call
            // pushes A,B,C back and yields D,E,A, leaving B,C. The call after yields B,C,D.
            target.add(allItemQueue.poll());
        }
    }

    private void refreshItems(List<TemplateBase> itemTemplateBaseList) {
        // Rebinds each shown item to the child container at the same index, which assumes
        // itemContainerBaseList holds at least as many entries as the list.
        if (itemTemplateBaseList == null) {
            return;
        }
        for (int i = 0; i < itemTemplateBaseList.size(); i++) {
            TemplateBase base = itemTemplateBaseList.get(i);
            itemContainerBaseList.get(i).onBind(base, i);
        }
    }

    /**
     * Creates, binds and appends one child container per item in list order, keeping
     * itemContainerBaseList aligned with the added views.
     */
    private void itemBindTogether(List<TemplateBase> itemTemplateBaseList) {


        for (int i = 0; i < itemTemplateBaseList.size(); i++) {
            TemplateBase base = itemTemplateBaseList.get(i);
            // 利用场景id构造对应的容器
            ContainerBase containerBase = ContainerFactory.buildAndInflate(getContext(), base.getContainerId());
            containerBase.getItemView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 绑定View
            containerBase.onBind(base, i);
            // 添加容器到容器列表
            itemContainerBaseList.add(containerBase);

            // 添加View到父容器布局中
            linearContainer.addView(containerBase.getItemView());
        }

    }
}
