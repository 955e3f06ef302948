package com.ll.fishreader.bookstore.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.adapter.FilterAdapter.FilterItem;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.utils.DisplayUtils;

public class SubCategoryScreenViewHolder extends BaseItemViewHolder {

    private TextView label;
    private FrameLayout container;

    public void bindScreen(FilterItem data, int position) {
        label.setText(data.getName());
        // Both branches set the background and the text colour, so the look depends only on the
        // current item's checked state.
        if (data.isChecked()) {
            label.setBackgroundResource(R.drawable.bg_sub_category_screen_selected);
            label.setTextColor(getContext().getResources().getColor(R.color.tab_text_pressed));
        } else {
            label.setBackgroundResource(R.drawable.bg_sub_category_screen_unselect);
            label.setTextColor(getContext().getResources().getColor(R.color.common_text_dark));
        }

        // The first chip gets 16dp on the left instead of 10dp, which widens the row's start
        // margin; every other side is 10dp.
        if (position == 0) {
            container.setPadding(
                    DisplayUtils.dpToPx(16),
                    DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(10));
        } else {
            container.setPadding(
                    DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(10),
                    DisplayUtils.dpToPx(10));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sub_category_screen;
    }

    @Override
    public void initView() {
        label = (TextView) findById(R.id.sub_category_status_item_tv);
        container = (FrameLayout) findById(R.id.sub_category_status_item_fl);
    }

    @Override
    public void onBind(Object data, int position) {
        bindScreen((FilterItem) data, position);
    }
}
