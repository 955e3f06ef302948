/*
 * Fills a book-list row from a BookItem: initView looks up the cover and four text views once,
 * then onBind casts the data and hands it to bindBook. bindBook loads the cover with Glide, sets
 * the texts and sends a list-exposure event. The cover is requested at most twice, since a failed
 * first request starts a second one that carries an error drawable. The reported flag on the
 * BookItem is shared across binds, so the event for an item goes out once however often it is
 * bound.
 */
package com.ll.fishreader.bookstore.adapter;

import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.widget.RoundImageView;

public class BookBriefViewHolder extends BaseItemViewHolder {

    private RoundImageView cover;
    private TextView titleTv, authorTv, briefTv, msgTv;

    public void bindBook(final BookItem item, int position) {
        //bind data
        Glide.with(App.getContext())
                .load(item.getCover())
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning true tells Glide the failure is handled, so it skips its own
                    // failure handling for the target. Instead a fresh request for the same cover
                    // starts, and because that request has no listener, a second failure shows
                    // ic_book_load_error instead of retrying again.
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        Glide.with(App.getContext())
                                .load(item.getCover())
                                .placeholder(R.drawable.ic_book_loading)
                                .error(R.drawable.ic_book_load_error)
                                .centerCrop()
                                .into(cover);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the cover view
                        // as usual.
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_book_loading)
                .centerCrop()
                .into(cover);

        titleTv.setText(item.getTitle());
        authorTv.setText(item.getAuthor());
        briefTv.setText(item.getBrief());
        msgTv.setText(
                App.getContext().getString(R.string.book_des_message, item.getDesMessageCount()));

        // The flag lives on the item, not the holder, so rebinding the same item skips the report.
        // Position is sent one-based, e.g. the first row reports p2 = 1.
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
