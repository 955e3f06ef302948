package com.ll.fishreader.bookstore.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.widget.ShadowImageView;

public class SubCategoryBookViewHolder extends BaseItemViewHolder {

    private ShadowImageView cover;
    private ViewTarget coverTarget;
    private TextView titleTv, introTv, authorTv, categoryTv, stateTv;
    private View splitView;
    private String categoryId;

    /**
     * categoryId is used only for the analytics event, where it is sent as curpage_id for every
     * item this holder binds.
     */
    public SubCategoryBookViewHolder(String categoryId) {
        super();
        this.categoryId = categoryId;
    }

    public void bindBook(BookItem item, int position) {
        // asBitmap makes Glide deliver a Bitmap, which the custom target's onResourceReady casts
        // before showing it.
        Glide.with(getContext())
                .load(item.getCover())
                .asBitmap()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .centerCrop()
                .into(coverTarget);

        titleTv.setText(item.getTitle());
        introTv.setText(item.getBrief());
        authorTv.setText(item.getAuthor());
        // INVISIBLE rather than GONE keeps the splitter's space, so the row layout does not shift
        // when a book has no category.
        if (TextUtils.isEmpty(item.getCategory())) {
            splitView.setVisibility(View.INVISIBLE);
        } else {
            splitView.setVisibility(View.VISIBLE);
        }
        categoryTv.setText(item.getCategory());
        // The sort type decides the status text and icon. If it matches none of the four values,
        // stateTv keeps whatever the last bind set. Each branch sets the drawable explicitly, and
        // NEW clears it to null.
        if (item.getSortType().equals(BookCategory.HOT.getValue())) {
            float hot = item.getPopularity();
            String hotStr;
            // Values above 10000 are divided by 10000 and shown with one decimal and the 万 suffix,
            // e.g. 25300 gives "2.5万人气值". Exactly 10000 falls to the whole-number branch as
            // "10000人气值", and zero or below shows a dash.
            if (hot > 10000) {
                hotStr = String.format("%.1f万人气值", hot / 10000);
            } else {
                if (hot > 0) {
                    hotStr = String.format("%.0f人气值", hot);
                } else {
                    hotStr = "- 人气值";
                }
            }
            stateTv.setText(hotStr);
            stateTv.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_category_sub_popular), null, null, null);
        } else if (item.getSortType().equals(BookCategory.NEW.getValue())) {
            String time = item.getUpdateTime();
            // Drops the first five characters of the update time and shows the rest. The string
            // needs at least five characters, or substring throws.
            String timeStr = time.substring(5, time.length());
            stateTv.setText(timeStr);
            stateTv.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        } else if (item.getSortType().equals(BookCategory.COLLECTION.getValue())) {
            float collection = item.getCollectionCount();
            String collectionStr;
            // Same scaling as popularity: 153000 becomes "15.3万次收藏", and 800 stays "800次收藏".
            if (collection > 10000) {
                collectionStr = String.format("%.1f万次收藏", collection / 10000);
            } else {
                if (collection > 0) {
                    collectionStr = String.format("%.0f次收藏", collection);
                } else {
                    collectionStr = "- 次收藏";
                }
            }
            stateTv.setText(collectionStr);
            stateTv.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_category_sub_collect), null, null, null);

        } else if (item.getSortType().equals(BookCategory.SCORE.getValue())) {
            String scoreStr = item.getScore() + "分";
            stateTv.setText(scoreStr);
            stateTv.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_category_sub_score), null, null, null);
        }

        // The position sent is one-based, and the flag set afterwards stops the same item from
        // logging again.
        if (!item.reported) {
            EventLogger.create("list")
                    .put("attr", item.getId())
                    .put("curpage_id", categoryId)
                    .putInt("p2", position + 1)
                    .send();
            item.reported = true;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sub_category_book;
    }

    @Override
    public void initView() {
        cover = (ShadowImageView) findById(R.id.sub_category_item_cover);
        titleTv = (TextView) findById(R.id.sub_category_item_title_tv);
        introTv = (TextView) findById(R.id.sub_category_item_brief_intro_tv);
        authorTv = (TextView) findById(R.id.sub_category_item_author_tv);
        categoryTv = (TextView) findById(R.id.sub_category_item_cat_tv);
        stateTv = (TextView) findById(R.id.sub_category_item_state_tv);
        splitView = findById(R.id.sub_category_item_split);
        // The target is built once per holder and reused for every bind, so each new Glide load
        // into it replaces the earlier request for this cover.
        coverTarget = new ViewTarget(cover) {
            protected void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> e) {
                cover.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                cover.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                cover.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation animation) {
                showBitmap((Bitmap) resource, animation);
            }
        };
    }

    @Override
    public void onBind(Object data, int position) {
        bindBook((BookItem) data, position);
    }
}
