package com.ll.fishreader.bookstore.adapter;

import android.widget.TextView;

import com.bumptech.glide.d.d.c.b_2;
import com.bumptech.glide.h.b.m;
import com.bumptech.glide.h.f_2;
import com.bumptech.glide.l;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.report.EventBuilder;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.widget.RoundImageView;

public class BookBriefViewHolder extends BaseItemViewHolder {

    private RoundImageView cover;
    private TextView titleTv, authorTv, briefTv, msgTv;

    /**
     * Runs again each time the holder is reused, so every view is rewritten on every bind.
     */
    public void bindBook(final BookItem item, int position) {
        //bind data
        l.c(App.getContext())
                .a(item.getCover())
                .a(new f_2<String, b_2>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               m<b_2> target, boolean isFirstResource) {
                        // If the cover fails to load, the same URL is tried once more. Only this
                        // retry sets the error drawable, and it has no listener. A second failure
                        // therefore shows ic_book_load_error and does not retry again.
                        l.c(App.getContext())
                                .a(item.getCover())
                                .c(R.drawable.ic_book_loading)
                                .e(R.drawable.ic_book_load_error)
                                .d()
                                .a(cover);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(b_2 resource,
                                                   String model, m<b_2> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .c(R.drawable.ic_book_loading)
                .d()
                .a(cover);

        titleTv.setText(item.getTitle());
        authorTv.setText(item.getAuthor());
        briefTv.setText(item.getBrief());
        msgTv.setText(
                App.getContext().getString(R.string.book_des_message, item.getDesMessageCount()));

        // The reported flag is stored on the item, so the event is sent only once per item, even
        // when scrolling rebinds it. p2 is 1-based, so position 0 sends 1. attr is always empty
        // here.
        if (!item.reported) {
            EventBuilder.report("library", EventBuilder.create("postlist")
                    .put("attr", "")
                    .put("curpage_id", ReportUtils.sCurrentBookStoreCategory)
                    .putInt("p2", position + 1));
            item.reported = true;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_book_brief;
    }

    @Override
    public void initView() {
        cover = (RoundImageView) findById(R.id.book_brief_iv_portrait);
        titleTv = (TextView) findById(R.id.book_brief_tv_title);
        authorTv = (TextView) findById(R.id.book_brief_tv_author);
        briefTv = (TextView) findById(R.id.book_brief_tv_brief);
        msgTv = (TextView) findById(R.id.book_brief_tv_msg);
    }

    @Override
    public void onBind(Object data, int position) {
        bindBook((BookItem) data, position);
    }
}
