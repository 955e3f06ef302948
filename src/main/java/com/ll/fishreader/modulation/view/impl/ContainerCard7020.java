/*
 * Shows a titled card whose child templates are laid out in pages of five: the item at start fills
 * a middle area and the next four fill a weighted bottom row. initBind trims the item list to a
 * multiple of five and builds the middle container and the bottom containers once. bindView
 * rebinds them to the window from start to end. With no jump URL, each click on the action button
 * moves that window one page, wraps to the first page after the last, and calls bindView again. A
 * changed template goes back through initBind, which resets the window to the first page.
 */
package com.ll.fishreader.modulation.view.impl;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.modulation.protocol.base.Stat;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7020;
import com.ll.fishreader.modulation.utils.TemplateUtils;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.modulation.view.support.DisplayMoreHelper;
import com.ll.fishreader.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContainerCard7020 extends ReportContainerBase {
    private TextView mTitleTv,mRightTv;
    private TemplateCard7020 templateCard;
    private RelativeLayout mMiddleRl;
    private LinearLayout mBottomLl;
    private ContainerBase itemMiddle;
    private List<ContainerBase> itemsBottom = new ArrayList<>();
    private List<TemplateBase> itemTemplates;
    private int start,end;
    private final int DEFAULT_BOTTOM_SHOW_SIZE=4;
    private int realBottomShowSize;
    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7020;
    }

    @Override
    public void initView() {
        mTitleTv = findById(R.id.container_card7020_title);
        mRightTv = findById(R.id.container_card7020_right_tv);
        mMiddleRl = findById(R.id.container_card7020_fl);
        mBottomLl = findById(R.id.container_card7020_ll);
    }

    @Override
    public void initBind(TemplateBase item, int pos) {
        templateCard = (TemplateCard7020) item;
        itemTemplates = item.getItems();
        //需要显示item的个数
        if (itemTemplates != null) {
            // Drops the remainder so only full pages of five remain: 12 items become 10, and fewer
            // than 5 become none. The template's own list is shortened in place.
            int mod = itemTemplates.size() % 5;
            int realSize = itemTemplates.size() - mod;
            if (itemTemplates.size() > realSize) {
                itemTemplates.subList(realSize, itemTemplates.size()).clear();
            }
        }
        // A reused card drops the previous template's items, even when this one has none to show.
        mMiddleRl.removeAllViews();
        itemsBottom.clear();
        mBottomLl.removeAllViews();
        if (itemTemplates != null && itemTemplates.size() > 0) {
            itemMiddle = ContainerFactory.buildAndInflate(getContext(), itemTemplates.get(0).getContainerId());
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemMiddle.getItemView().setLayoutParams(layoutParams);
            itemMiddle.onBind(itemTemplates.get(0), 0);
            mMiddleRl.addView(itemMiddle.getItemView());
            start=0;
            // With a non-empty trimmed list the size is at least 5, so end and realBottomShowSize
            // are 4 and the loop builds bottom containers for indexes 1 to 4.
            end=Math.min(DEFAULT_BOTTOM_SHOW_SIZE,itemTemplates.size());
            realBottomShowSize=end;
            for (int i = 1; i<=end; i++) {

                ContainerBase itemBottom = ContainerFactory.buildAndInflate(getContext(), itemTemplates.get(i).getContainerId());

                LinearLayout.LayoutParams layoutParamsBottom = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsBottom.weight=1;
                // The first bottom item has no left margin and the rest are spaced 8 dp apart,
                // while weight 1 with zero width splits the row evenly.
                if(i==1) {
                    layoutParamsBottom.leftMargin=0;
                }else {
                    layoutParamsBottom.leftMargin=DisplayUtils.dpToPx(8.0F);
                }
                itemBottom.onBind(itemTemplates.get(i),i);
                itemsBottom.add(itemBottom);
                mBottomLl.addView(itemBottom.getItemView(),layoutParamsBottom);

            }
        }
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        // Compares with the cached template before initBind replaces it; an unchanged template
        // keeps the built containers and the current window.
        if (!TemplateUtils.isSame(templateCard, item)) {
            //重新构建模板对象
            initBind(item,pos);
        }
        mTitleTv.setText(templateCard.getCardAttr().getTitle());
        String buttonStr = templateCard.getCardAttr().getActionText();
        String buttonUrl = templateCard.getCardAttr().getActionJump();
        if (!TextUtils.isEmpty(buttonStr)) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(buttonStr);
            Map<String, String> params = UrlRouter.parseQuery(buttonUrl);
            // An action_icon query parameter in the jump URL adds the more-icon drawable and the
            // first text color; otherwise only the second color is set.
            if (params != null && params.get("action_icon") != null) {
                mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_modulation_card_action_button_more), null);
                mRightTv.setCompoundDrawablePadding(DisplayUtils.dpToPx(8.0F));
                mRightTv.setTextColor(Color.parseColor("#FF9EA7AF"));
            } else {
                mRightTv.setTextColor(Color.parseColor("#FF040C12"));
            }
            if (!TextUtils.isEmpty(buttonUrl)) {
                mRightTv.setOnClickListener(view -> UrlRouter.route(context, buttonUrl, DisplayMoreHelper.gatherBooksInfo(templateCard)));
            } else {
                mRightTv.setOnClickListener(view -> {
                    // Each click moves the window a whole page of five. Example with 10 items:
                    // start 0, end 4 becomes 5, 9. The next click gives 10, 14, which wraps back
                    // to 0, 4. The end clamp keeps the last index inside the list.
                    start = start+ realBottomShowSize+1;
                    end=end+ realBottomShowSize+1;
                    if(itemTemplates == null || start>= itemTemplates.size()){
                        start=0;
                        end=start+ realBottomShowSize;
                    }else if(end>= itemTemplates.size()) {
                        end= itemTemplates.size()-1;
                    }
                    //重新初始化bottom的item
                    Stat stat = item.stat;
                    EventTracker.create("hyp")
                            .put("viewed", stat.getViewId())
                            .put("mi", stat.getMi())
                            .putExtra("modid", stat.getModId()).report();
                    // Rebinds the same template, so initBind is skipped and only the window below
                    // changes.
                    bindView(item,pos);
                });
            }
        } else {
            mRightTv.setVisibility(View.GONE);
        }
        if (itemTemplates != null && itemTemplates.size() > 0) {
            // The middle child shows the page's first item and the bottom children show start+1 to
            // end in order. The existing containers are reused, so their count must match the page
            // width.
            itemMiddle.onBind(itemTemplates.get(start), pos);
            int myIndex=0;
            for(int i=start + 1;i<=end;i++){
                itemsBottom.get(myIndex).onBind(itemTemplates.get(i),pos);
                myIndex++;
            }
        }
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return templateCard;
    }
}
