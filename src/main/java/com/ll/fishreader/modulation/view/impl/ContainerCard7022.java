/*
 * Renders a titled card whose bottom row shows one page of four child containers side by side,
 * with an optional action button on the right. initBind trims the item list to a multiple of four,
 * inflates one child per slot and resets the page window. bindView sets the title, configures the
 * action, and binds the items in the window from start up to end into those same children. When
 * the action has no jump target, a tap moves the window one page forward, wrapping to the first
 * page, and calls bindView again so the existing children show the next page.
 */
package com.ll.fishreader.modulation.view.impl;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.modulation.protocol.base.Stat;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7022;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.modulation.view.support.DisplayMoreHelper;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  二层卡片
 */

public class ContainerCard7022 extends ReportContainerBase {

    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mBottomLl;

    private TemplateCard7022 templateCard;

    private List<TemplateBase> itemTemplates;
    private List<ContainerBase> itemsBottom = new ArrayList<>();
    /**
     * Current page window into itemTemplates, with start included and end excluded; with 12 items
     * the window cycles through 0–4, 4–8, 8–12 and then back to 0–4.
     */
    private int start;
    private int end;

    /**
     * 底部默认显示4个子项
     */
    final private int DEFAULT_BOTTOM_SHOW_SIZE = 4;

    /**
     * Page length, set in initBind to the number of children actually inflated; the click handler
     * moves start and end forward by this amount.
     */
    private int realBottomShowSize;

    @Override
    public void bindView(final TemplateBase baseTemplate, final int pos) {
        //内容不同时重新初始化
        if (!TemplateUtils.isSame(templateCard, baseTemplate)) {
            // Only a template that isSame does not match rebuilds the children and resets the
            // window; rebinding a matching template keeps start and end, which the paging click
            // depends on.
            initBind(baseTemplate, pos);
        }
        mTitleTv.setText(templateCard.getCardAttr().getTitle());

        final String rightActionText = templateCard.getCardAttr().getActionText();
        final String rightActionJump = templateCard.getCardAttr().getActionJump();
        if (!TextUtils.isEmpty(rightActionText)) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(rightActionText);
            // An action_icon query parameter in the jump URL gives the button grey text and a
            // trailing arrow drawable; without it the text is dark.
            Map<String,String> urlParam = UrlRouter.parseQuery(rightActionJump);
            if (urlParam == null || urlParam.get("action_icon") == null) {
                mRightTv.setTextColor(Color.parseColor("#FF040C12"));
            }else {
                mRightTv.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(context,R.drawable.ic_modulation_card_action_button_more),null);
                mRightTv.setCompoundDrawablePadding(DisplayUtils.dpToPx(8));
                mRightTv.setTextColor(Color.parseColor("#FF9EA7AF"));
            }
            if (!TextUtils.isEmpty(rightActionJump)) {
                // With a jump target, a tap reports this card's stat ids under event gddj and then
                // routes to the target, passing the book info gathered from this card.
                mRightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stat stat = templateCard.stat;
                        EventTracker.event("gddj")
                                .putParam("viewed", stat.getViewId())
                                .putParam("mi", stat.getMi())
                                .putExtraParam("modid", stat.getModId())
                                .report();
                        UrlRouter.route(context, rightActionJump, DisplayMoreHelper.gatherBooksInfo(templateCard));
                    }
                });
            } else {
                mRightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更新锚点并更新数据
                        start += realBottomShowSize;
                        // Worked example with 12 items and a page of 4: the window 8–12 becomes
                        // 12–16, and because start has reached the size it wraps to 0–4. end is
                        // clamped to the size only when a partial last page would overrun.
                        end += realBottomShowSize;
                        if (itemTemplates == null || start >= itemTemplates.size()) {
                            start = 0;
                            end = start + realBottomShowSize;
                        } else if (end >= itemTemplates.size()) {
                            end = itemTemplates.size();
                        }

                        Stat stat = baseTemplate.stat;
                        EventTracker.event("hyp")
                                .putParam("viewed", stat.getViewId())
                                .putParam("mi", stat.getMi())
                                .putExtraParam("modid", stat.getModId())
                                .report();

                        // Rebinding redraws the title and the action, then binds the new window
                        // into the existing children without inflating new ones.
                        bindView(baseTemplate, pos);
                    }
                });
            }
        } else {
            mRightTv.setVisibility(View.GONE);
        }

        if (itemTemplates != null && itemTemplates.size() > 0) {
            int bindPos = 0;
            // bindPos counts children from zero while i walks the window, so child k shows item
            // start + k. The window never holds more items than there are children because every
            // page is full after trimming.
            for (int i = start; i < end; i++, bindPos++) {
                itemsBottom.get(bindPos).onBind(itemTemplates.get(i), i);
            }
        }
    }

    @Override
    public @Nullable
    TemplateBase getTemplate() {
        return templateCard;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7022;
    }

    @Override
    public void initView() {
        mTitleTv = findById(R.id.container_card7020_title);
        mRightTv = findById(R.id.container_card7020_right_tv);
        mBottomLl = findById(R.id.container_card7020_ll);
    }

    @Override
    public void initBind(TemplateBase baseTemplate, int pos) {
        // The cast throws ClassCastException if baseTemplate is of another template type.
        templateCard = (TemplateCard7022) baseTemplate;
        itemTemplates = baseTemplate.getItems();
        int totalSize;

        //舍弃多余的数据，保证是4的倍数
        int remainder = 0;
        if (itemTemplates != null) {
            // Worked example: 10 items leave a remainder of 2, so totalSize is 8 and items 8 and 9
            // are cleared from the list that getItems returned. Fewer than 4 items leave an empty
            // list and no children.
            remainder = itemTemplates.size() % DEFAULT_BOTTOM_SHOW_SIZE;
            totalSize = itemTemplates.size() - remainder;
            if (itemTemplates.size() > totalSize) {
                itemTemplates.subList(totalSize, itemTemplates.size()).clear();
            }
        }
        // Clear both together so that itemsBottom index i always matches the i-th view in
        // mBottomLl. A reused card drops the previous template's items even with none to show.
        itemsBottom.clear();
        mBottomLl.removeAllViews();
        if (itemTemplates != null && itemTemplates.size() > 0) {
            start = 0;
            // 可能有不足数量的情况，所以用 min
            realBottomShowSize = DEFAULT_BOTTOM_SHOW_SIZE;
            // After trimming, a non-empty list holds at least four items, so end and
            // realBottomShowSize both become 4.
            end = Math.min(realBottomShowSize, itemTemplates.size());
            realBottomShowSize = end;
            mBottomLl.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < end; i++) {
                ContainerBase containerBase = ContainerFactory.buildAndInflate(getContext(), itemTemplates.get(i).getContainerId());
                // Zero width with weight 1 splits the row equally among the children; every child
                // after the first gets an 8dp left gap.
                LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                childLp.weight = 1.0f;
                if (i == 0) {
                    childLp.leftMargin = 0;
                } else {
                    childLp.leftMargin = DisplayUtils.dpToPx(8);
                }
                // When initBind is called from bindView, this first-page binding is repeated by
                // bindView's own loop right afterwards.
                containerBase.onBind(itemTemplates.get(i), i);
                itemsBottom.add(containerBase);
                View view = containerBase.getItemView();
                mBottomLl.addView(view, childLp);
            }
        }
    }

}
