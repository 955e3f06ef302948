/*
 * Renders one recommended Book as a cover image and a title, and reports an exposure event the
 * first time each Book object is bound. initView looks up the views and builds a single Glide
 * target that puts the placeholder, bitmap or error drawable into the cover. onBind then loads the
 * cover into that target and fills in the title. The page id given at construction goes into every
 * exposure event.
 */
package com.ll.fishreader.bookdetail.adapter.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.ShadowImageView;

public class RecommendHolder extends BaseItemViewHolder {

    private static final String TAG = "BookDetailRecommendHolder";
    private ShadowImageView coverIv;
    private TextView nameTv;
    private ViewTarget coverTarget;
    /**
     * Fixed for the holder's lifetime and sent with each exposure event as curpage_id.
     */
    private String curPageId;

    public RecommendHolder(String curPageId) {
        this.curPageId = curPageId;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_book_detail_recommend;
    }

    @Override
    public void initView() {
        coverIv = (ShadowImageView) findById(R.id.book_detail_recommend_iv_cover);
        nameTv = (TextView) findById(R.id.book_detail_recommend_tv_name);

        // Built once per holder and reused by every bind, so initView must run before onBind.
        coverTarget = new ViewTarget(coverIv) {
            @Override
            public void onResourceReady(Object resource, GlideAnimation transition) {
                coverIv.setImageBitmap((Bitmap) resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                coverIv.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                coverIv.setImageDrawable(placeholder);
            }
        };
    }

    @Override
    public void onBind(Object object, int position) {
        bindRecommend((Book) object, position);
    }

    public void bindRecommend(Book recommend, int position) {
        // asBitmap makes Glide deliver a Bitmap, which is why onResourceReady can cast the
        // resource.
        Glide.with(getContext())
                .load(recommend.getCover())
                .asBitmap()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .into(coverTarget);

        nameTv.setText(recommend.getTitle());

        //曝光埋点每个条目只上报一次
        if (!recommend.exposed) {
            // position is zero-based, so the first row reports p2 as 1.
            EventBuilder.track("fictioninfo",
                    EventBuilder.create("kgzbsdrhhk")
                            .addParam("attr", recommend.getId())
                            .addParam("curpage_id", curPageId)
                            .addIntParam("p2", position + 1));
            // The flag lives on the Book object, so binding the same Book again after scrolling
            // sends no second event.
            recommend.exposed = true;
        }
    }
}
