package com.ll.fishreader.bookstore.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.adapter.SubCategoryAdapter.SubCategoryItem;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.utils.DisplayUtils;

public class SubCategoryViewHolder extends BaseItemViewHolder {

    private TextView label;

    public void bindSubCategory(SubCategoryItem data, int position) {
        label.setText(data.getCategoryTag().getName());

        if (data.isChecked()) {
            // The size is converted with dpToPx and set in raw pixels, so it follows screen
            // density but not the user's font-size setting. Checked tabs are 16dp bold dark, and
            // others are 12dp normal light.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(16));
            label.setTextColor(getContext().getResources().getColor(R.color.common_text_dark));
            label.setTypeface(null, Typeface.BOLD);
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(12));
            label .setTextColor(getContext().getResources().getColor(R.color.common_text_light));
            label .setTypeface(null, Typeface.NORMAL);
        }

        // Only position 0 gets 16dp on the left, and vertical padding is zero in both cases.
        if (position == 0) {
            label.setPadding(
                    DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(10), 0);
        } else {
            label.setPadding(
                    DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sub_category;
    }

    @Override
    public void initView() {
        label = (TextView) findById(R.id.sub_category_tv);
    }

    @Override
    public void onBind(Object data, int position) {
        bindSubCategory((SubCategoryItem) data, position);
    }

}
