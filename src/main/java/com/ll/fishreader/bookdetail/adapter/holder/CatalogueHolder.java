/*
 * Shows one Chapter as a catalogue row on the book detail page, inflating its own layout and
 * writing the chapter name when the row is bound.
 */
package com.ll.fishreader.bookdetail.adapter.holder;

import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;

public class CatalogueHolder extends BaseItemViewHolder {

    private static final String TAG = "BookDetailCatalogueHolder";
    private TextView chapterCountTv;
    private TextView chapterNameTv;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_book_detail_catalogue;
    }

    @Override
    public void initView() {
        chapterCountTv = (TextView) findById(R.id.catalogue_chapter_count_tv);
        chapterNameTv = (TextView) findById(R.id.catalogue_chapter_name_tv);
    }

    @Override
    public void onBind(Object object, int position) {
        // The cast means the adapter must supply Chapter items; any other type throws
        // ClassCastException.
        bindCatalogue((Chapter) object, position);
    }

    public void bindCatalogue(Chapter catalogue, int position) {
        // Only the chapter name is written to the row.
        chapterNameTv.setText(catalogue.getName());
    }
}
