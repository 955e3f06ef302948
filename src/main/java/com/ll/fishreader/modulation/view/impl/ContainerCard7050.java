/*
 * Shows four fixed entry buttons that open the ranking, category, finished-book and
 * serialized-book screens. bindView and initBind only store the template, and nothing in it drives
 * the buttons. initView registers this object as the click listener for all four buttons. onClick
 * reports a tracking event tagged with the current bookstore category, then launches the matching
 * screen.
 */
package com.ll.fishreader.modulation.view.impl;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7050;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;
import com.ll.fishreader.ui.activity.CategoryActivity;
import com.ll.fishreader.ui.activity.RankActivity;
import com.ll.fishreader.ui.activity.SerialOrEndActivity;
import com.ll.fishreader.utils.ReportUtils;

/**
 * 书城四个入口
 */

public class ContainerCard7050 extends ReportContainerBase implements View.OnClickListener {

    /**
     * The template is stored only so that getTemplate can return it.
     */
    private TemplateCard7050 mTemplateCard7050;
    private TextView mTextRank;
    private TextView mTextCategory;
    private TextView mFinish;
    private TextView mSeries;

    @Override
    public void bindView(TemplateBase baseTemplate, int pos) {
        mTemplateCard7050 = (TemplateCard7050) baseTemplate;
    }

    @Override
    public @Nullable
    TemplateBase getTemplate() {
        return mTemplateCard7050;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7050;
    }


    @Override
    public void initBind(TemplateBase baseTemplate, int pos) {
        mTemplateCard7050 = (TemplateCard7050) baseTemplate;
    }

    @Override
    public void initView() {
        mTextRank = findById(R.id.container_card7050_item1);
        mTextRank.setOnClickListener(this);
        mTextCategory = findById(R.id.container_card7050_item2);
        mTextCategory.setOnClickListener(this);
        mFinish = findById(R.id.container_card7050_item3);
        mFinish.setOnClickListener(this);
        mSeries = findById(R.id.container_card7050_item4);
        mSeries.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch returns after handling its id, so a tap produces at most one event and one
        // launch; ids other than the four buttons are ignored.
        int viewID = v.getId();
        if (viewID == R.id.container_card7050_item1) {
            //排行榜
            EventTracker.event("tjphb").putParam("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
            final Intent intent = new Intent(getContext(), RankActivity.class);
            getContext().startActivity(intent);
            return;
        }
        if (viewID == R.id.container_card7050_item2) {
            //分类
            EventTracker.event("tjfl").putParam("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
            final Intent intent = new Intent(getContext(), CategoryActivity.class);
            getContext().startActivity(intent);
            return;
        }
        if (viewID == R.id.container_card7050_item3) {
            //完本
            EventTracker.event("tjwb").putParam("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
            // Finished books pass 1 and serialized books pass 0 to the same screen.
            SerialOrEndActivity.start(getContext(), 1);
            return;
        }
        if (viewID == R.id.container_card7050_item4) {
            //连载
            EventTracker.event("tjlz").putParam("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
            SerialOrEndActivity.start(getContext(), 0);
        }
    }
}
