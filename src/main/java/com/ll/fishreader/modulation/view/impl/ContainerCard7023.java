/*
 * Renders a titled card whose bottom area shows one page of eight child containers, laid out as
 * two rows of four, with an optional action button on the right. initBind trims the item list to a
 * multiple of eight, builds the two rows, fills them with child containers and resets the page
 * window. bindView sets the title, configures the action, and binds the items from start up to end
 * into those same children. When the action has no jump target, a tap pages forward, wrapping to
 * the first page, and rebinds through bindView.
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
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7023;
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
 * 二层卡片
 */

public class ContainerCard7023 extends ReportContainerBase {

    private TextView mTitleTv;
    private TextView mRightTv;
    private LinearLayout mBottomLl;

    private TemplateCard7023 templateCard;

    private List<TemplateBase> itemTemplates;
    private List<ContainerBase> itemsBottom = new ArrayList<>();
    /**
     * 底部item显示的开始项
     */
    private int start;

    /**
     * Exclusive end of the window; together with start it selects the items shown, for example
     * 8–16 on the second page.
     */
    private int end;

    /**
     * 底部默认显示8个子项
     */
    private final int DEFAULT_BOTTOM_SHOW_SIZE = 8;


    /**
     * Page length, set in initBind to the number of children actually built; the click handler
     * moves start and end forward by this amount.
     */
    private int realBottomShowSize;

    @Override
    public void bindView(final TemplateBase baseTemplate, final int pos) {
        //内容不同时重新初始化
        if (!TemplateUtils.isSame(templateCard, baseTemplate)) {
            // Only a template that isSame does not match rebuilds the grid and resets the window;
            // rebinding a matching template keeps the current page.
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
                        // Worked example with 16 items and a page of 8: the window 8–16 becomes
                        // 16–24, and because start has reached the size it wraps to 0–8.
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

                        // Rebinding redraws the header, then binds the new window into the
                        // existing sixteen-free grid of eight children without inflating new ones.
                        bindView(baseTemplate, pos);
                    }
                });
            }
        } else {
            mRightTv.setVisibility(View.GONE);
        }

        if (itemTemplates != null && itemTemplates.size() > 0) {
            int bindPos = 0;
            // Child k shows item start + k; the window always covers exactly eight items because
            // trimming leaves only full pages.
            for (int i = start; i < end; i++, bindPos++) {
                itemsBottom.get(bindPos).onBind(itemTemplates.get(i), i);
            }
        }
    }

    @Override
    public @Nullable TemplateBase getTemplate() {
        return templateCard;
    }

    @Override
    protected int getItemLayoutId() {
        // This card shares the 7022 layout and its container_card7020 view ids; the two-row grid
        // is built in code instead of in the layout.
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
        templateCard = (TemplateCard7023) baseTemplate;
        itemTemplates = baseTemplate.getItems();
        int totalSize;

        //舍弃多余的数据，保证是8的倍数
        int remainder = 0;
        if (itemTemplates != null) {
            // Worked example: 20 items leave a remainder of 4, so totalSize is 16 and items 16 to
            // 19 are cleared from the list that getItems returned. Fewer than 8 items leave an
            // empty list and no grid.
            remainder = itemTemplates.size() % DEFAULT_BOTTOM_SHOW_SIZE;
            totalSize = itemTemplates.size() - remainder;
            if (itemTemplates.size() > totalSize) {
                itemTemplates.subList(totalSize, itemTemplates.size()).clear();
            }
        }
        // A reused card drops the previous template's items, even when this one has none to show.
        itemsBottom.clear();
        mBottomLl.removeAllViews();
        if (itemTemplates != null && itemTemplates.size() > 0) {
            start = 0;
            realBottomShowSize = DEFAULT_BOTTOM_SHOW_SIZE;
            // 可能有不足的情况，所以用 min
            end = Math.min(realBottomShowSize, itemTemplates.size());
            // After trimming, a non-empty list holds at least eight items, so end and
            // realBottomShowSize both become 8.
            realBottomShowSize = end;
            // The vertical parent stacks two horizontal rows.
            mBottomLl.setOrientation(LinearLayout.VERTICAL);

            // Two rows of four fill exactly the eight slots; indexing items directly stays in
            // range because a non-empty trimmed list has at least eight entries.
            for (int j = 0; j < 2; j++) {
                LinearLayout mLinearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Only the first row gets a 24dp gap beneath it.
                lineLayoutParam.bottomMargin = DisplayUtils.dpToPx(j == 0 ? 24 : 0);
                mLinearLayout.setLayoutParams(lineLayoutParam);

                for (int i = 0; i < 4; i++) {
                    ContainerBase containerBase = ContainerFactory.buildAndInflate(getContext(), itemTemplates.get(j * 4 + i).getContainerId());
                    LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    childLp.weight = 1.0f;
                    if (i == 0) {
                        childLp.leftMargin = 0;
                    } else {
                        childLp.leftMargin = DisplayUtils.dpToPx(8);
                    }
                    // Worked example: row 1, slot 2 gives item 6. Children are added to
                    // itemsBottom in this same order, so bindPos in bindView lines up with the
                    // items.
                    int bindIndex = j * 4 + i;
                    containerBase.onBind(itemTemplates.get(bindIndex), bindIndex);
                    itemsBottom.add(containerBase);
                    View view = containerBase.getItemView();
                    mLinearLayout.addView(view, childLp);
                }

                mBottomLl.addView(mLinearLayout);
            }
        }
    }
}
