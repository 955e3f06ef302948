/*
 * Horizontal book list item that inflates a fixed layout, overrides cover size, text sizes and top
 * margins from styled attributes, and then fills itself from a Book or from individual setters.
 * setBookDetailBean drives the common path: cover through Glide, title, short intro, status label,
 * the author/category/word-count label row and the score. Each optional part is shown only when
 * the book's excluded-field list does not name it, and a null or empty list shows everything. All
 * cover loads go into one shared view target, with a retry that adds placeholder and error
 * drawables when the first attempt fails.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.ShadowImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 该布局为书籍简略信息（封面、标题、作者、简介、标签）横向布局
 */

public class BookItemView extends ConstraintLayout {
    /**
     * Joins tags in setTags(List). Its length is also used to strip the trailing copy, so both
     * places must keep using this one constant.
     */
    private static final String TAG_SEPARATOR = " · ";
    ShadowImageView cover;
    TextView title;
    TextView shortIntro;
    TextView tags;
    LinearLayout labelLayout;
    LinearLayout labelListLayout;
    TextView numberTip;
    TextView number;
    TextView isOver;
    TextView categoryStatus;
    /**
     * One target is reused for every cover request, so a new load into it replaces the previous
     * request on the same view instead of stacking targets.
     */
    private ViewTarget coverTarget;

    public BookItemView(Context context) {
        this(context, null);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The default style supplies values the XML leaves out. Sizes read as 0 and margins as -1
        // when neither source defines them, and those sentinels mean the inflated layout's own
        // value is kept.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CommonBookItemHorizontal, defStyleAttr, R.style.CommonBookItemHorizontalNormal);
        int coverWidth = ta.getDimensionPixelSize(R.styleable.CommonBookItemHorizontal_bookItem3CoverWidth, 0);
        int coverHeight = ta.getDimensionPixelSize(R.styleable.CommonBookItemHorizontal_bookItem1CoverHeight, 0);
        int titleSize = ta.getDimensionPixelSize(R.styleable.CommonBookItemHorizontal_bookItem7TitleSize, 0);
        int shortIntroSize = ta.getDimensionPixelSize(R.styleable.CommonBookItemHorizontal_bookItem4ShortIntroSize, 0);
        int tagsMarginTop = ta.getDimensionPixelOffset(R.styleable.CommonBookItemHorizontal_bookItem5TagsMarginTop, -1);
        int titleMarginTop = ta.getDimensionPixelOffset(R.styleable.CommonBookItemHorizontal_bookItem8TitleMarginTop, -1);
        int shortIntroMarginTop = ta.getDimensionPixelOffset(R.styleable.CommonBookItemHorizontal_bookItem6ShortIntroMarginTop, -1);
        int coverMarginTop = ta.getDimensionPixelOffset(R.styleable.CommonBookItemHorizontal_bookItem2CoverMarginTop, -1);
        int coverMarginBottom = ta.getDimensionPixelOffset(R.styleable.CommonBookItemHorizontal_bookItem0CoverMarginBottom, -1);
        // Every value is copied into a local first, so the array can be returned to the pool
        // before inflation.
        ta.recycle();


        // Inflates into this view itself, so the child lookups below search the item's own
        // hierarchy.
        inflate(context, R.layout.widget_common_book_item_horizental, this);
        cover = findViewById(R.id.widget_common_book_item_cover);
        title = findViewById(R.id.widget_common_book_item_title);
        shortIntro = findViewById(R.id.widget_common_book_item_short_intro);
        tags = findViewById(R.id.widget_common_book_item_tags);

        labelLayout = findViewById(R.id.widget_common_book_item_label);
        labelListLayout = findViewById(R.id.widget_common_book_label_list_li);

        numberTip = findViewById(R.id.widget_common_book_item_number_tip);
        number = findViewById(R.id.widget_common_book_item_number);
        isOver = findViewById(R.id.widget_common_book_item_isOver);

        categoryStatus = findViewById(R.id.widget_common_book_item_category_status);

        // Width and height are written together whenever either one was supplied.
        if (coverWidth != 0 || coverHeight != 0) {
            ViewGroup.LayoutParams imgLp = cover.getLayoutParams();
            imgLp.width = coverWidth;
            imgLp.height = coverHeight;
            cover.setLayoutParams(imgLp);

        }
        // The cast relies on the inflated views' layout params supporting margins. Both margins
        // are written together once either is set.
        if (coverMarginTop != -1 || coverMarginBottom != -1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
            lp.topMargin = coverMarginTop;
            lp.bottomMargin = coverMarginBottom;
            cover.setLayoutParams(lp);
        }

        if (titleSize != 0) {
            // Pixel unit because the attribute was resolved with getDimensionPixelSize; the
            // default sp unit would scale it a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (titleMarginTop != -1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            lp.topMargin = titleMarginTop;
            title.setLayoutParams(lp);
        }

        if (shortIntroSize != 0) {
            shortIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortIntroSize);
        }
        if (shortIntroMarginTop != -1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shortIntro.getLayoutParams();
            lp.topMargin = shortIntroMarginTop;
            shortIntro.setLayoutParams(lp);
        }
        if (tagsMarginTop != -1) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tags.getLayoutParams();
            lp.topMargin = tagsMarginTop;
            tags.setLayoutParams(lp);
        }
        // Draws onto the ShadowImageView through its plain image setters, covering the
        // placeholder, error and success states of each request.
        this.coverTarget = new ViewTarget(cover) {

            public void onBitmapReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ShadowImageView) view).setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ShadowImageView) view).setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                ((ShadowImageView) view).setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // Glide calls this untyped method. The cast holds because every request into this
                // target in setCoverUrl uses asBitmap.
                onBitmapReady((Bitmap) resource, glideAnimation);
            }
        };
    }

    private void setNumber(Book detailBean) {
        // The score is shown unless the excluded fields contain "score"; a null or empty list
        // excludes nothing. These views are only ever made visible here, never hidden.
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("score")) {
            number.setText(detailBean.getScore().toString());
            number.setVisibility(VISIBLE);
            numberTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Overrides the attribute-derived cover size at runtime. Values are pixels.
     */
    public void setCoverSize(int pixelWidth, int pixelHeight) {
        ViewGroup.LayoutParams imgLp = cover.getLayoutParams();
        imgLp.width = pixelWidth;
        imgLp.height = pixelHeight;
        cover.setLayoutParams(imgLp);
    }

    public void setTitleAndRank(String titleStr, int position, int rankPosition) {
        title.setText(titleStr);
        Drawable leftTitleDrawable = null;
        Drawable rightTitleDrawable = null;
        // position is the zero-based slot. Slots 0 to 2 get the top-one, top-two or top-three icon
        // on the left, plus the matching medal on the right only when rankPosition equals position
        // + 1. For example, position 1 with rankPosition 2 shows both icons, and with rankPosition
        // 5 only the left one. Other positions set no icons and leave any already on the title.
        switch (position) {
            //特殊排行情况图标展示
            case 0:
                leftTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_top_one);
                if (rankPosition == 1) {
                    rightTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_first);
                }
                break;
            case 1:
                leftTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_top_two);
                if (rankPosition == 2) {
                    rightTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_second);
                }
                break;
            case 2:
                leftTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_top_three);
                if (rankPosition == 3) {
                    rightTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_third);
                }
                break;
        }

        if (leftTitleDrawable != null && rightTitleDrawable != null) {
            title.setCompoundDrawablesWithIntrinsicBounds(leftTitleDrawable, null, rightTitleDrawable, null);
        } else if (leftTitleDrawable != null) {
            title.setCompoundDrawablesWithIntrinsicBounds(leftTitleDrawable, null, null, null);
        } else if (rightTitleDrawable != null) {
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightTitleDrawable, null);
        }
        // The padding is applied even when no icon was set; it only shows beside a drawable.
        title.setCompoundDrawablePadding(DisplayUtils.dpToPx(4.0f));
    }

    public void setCategoryStatus(String text, BookCategory category) {
        categoryStatus.setVisibility(VISIBLE);
        categoryStatus.setText(text);
        Drawable categoryStatusTitleDrawable = null;

        // Each of these six categories maps to one left icon. Any other category keeps whatever
        // drawable the view already had, while the text and visibility are still updated.
        if (category.equals(BookCategory.HOTSEARCH)) {
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_search);
        } else if (category.equals(BookCategory.POPULAR)) {
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_category_sub_popular);
        } else if (category.equals(BookCategory.SCORE)) {
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_category_sub_score);
        } else if (category.equals(BookCategory.SOARING)) {
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_soar);
        } else if (category.equals(BookCategory.RETAIN)) {
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_rank_retain);
        }else  if (category.equals(BookCategory.COLLECTION)){
            categoryStatusTitleDrawable = getResources().getDrawable(R.drawable.ic_category_sub_collect);
        }

        if (categoryStatusTitleDrawable != null){
            categoryStatus.setCompoundDrawablesWithIntrinsicBounds(categoryStatusTitleDrawable,null,null,null);
        }
    }

    /**
     * A null book leaves the view unchanged. setTitle runs here and clears compound drawables, so
     * rank icons must be added with setTitleAndRank after this call.
     */
    public void setBookDetailBean(Book detailBean) {
        if (detailBean == null) {
            return;
        }
        setCoverUrl(detailBean.getCover());
        setTitle(detailBean.getTitle());
        setShortIntro(detailBean.getShortIntro());
        setIsOver(detailBean);
        setLabel(detailBean);
        setNumber(detailBean);
    }

    public void setCoverUrl(final String url) {
        // A null or empty URL skips loading, so a recycled view keeps its previous cover.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener() {
                    public boolean onBitmapReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide go on to deliver the bitmap to coverTarget.
                        return false;
                    }

                    public boolean onBitmapException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Glide.with(getContext())
                                .load(url)
                                .asBitmap()
                                .placeholder(R.drawable.ic_book_loading)
                                .error(R.drawable.ic_book_load_error)
                                .into(coverTarget);
                        // Returning true tells Glide the failure was handled, so the target is not
                        // told about this first failure. The retry into the same target supplies
                        // the error drawable if it fails too.
                        return true;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        // Glide invokes these untyped callbacks; they forward to the bitmap-typed
                        // helpers above.
                        return onBitmapException(e, (String) model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return onBitmapReady((Bitmap) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                    }
                })
                .placeholder(R.drawable.ic_book_loading)
                .into(coverTarget);
    }

    public void setIsOver(Book detailBean) {
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("isOver")) {
            // A non-zero isOver shows 完结 (finished); zero shows 连载中 (ongoing).
            isOver.setText(detailBean.getIsOver() != 0 ? "完结" : "连载中");
            labelLayout.setVisibility(VISIBLE);
            isOver.setVisibility(VISIBLE);
        }

    }

    public void setLabel(Book detailBean) {
        labelLayout.setVisibility(VISIBLE);
        labelListLayout.setVisibility(VISIBLE);
        // Clears labels from a previous bind, so recycled items don't accumulate them.
        labelListLayout.removeAllViews();
        // Collects label texts in order: author, major category, minor category, word count. Each
        // is skipped when named in the excluded fields, and empty author or category strings are
        // skipped too.
        List labelList = new ArrayList();
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("author")) {
            if (!TextUtils.isEmpty(detailBean.getAuthor())) {
                labelList.add(detailBean.getAuthor());
            }
        }
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("majorCate")) {
            if (!TextUtils.isEmpty(detailBean.getMajorCate())) {
                labelList.add(detailBean.getMajorCate());
            }
        }
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("minorCate")) {
            if (!TextUtils.isEmpty(detailBean.getMinorCate())) {
                labelList.add(detailBean.getMinorCate());
            }
        }
        if (detailBean.getExcludedFields() == null || detailBean.getExcludedFields().size() <= 0 || !detailBean.getExcludedFields().contains("wordCount")) {
            // Counts above 10000 are shown in units of 万 (ten thousand), truncated to an integer.
            // So 123456 gives "12万字", while exactly 10000 stays "10000字".
            labelList.add(detailBean.getWordCount() > 10000L ?
                    (int) (detailBean.getWordCount() / 10000L) + "万字" :
                    detailBean.getWordCount() + "字");
        }
        for (int i = 0; i < labelList.size(); i++) {
            TextView item = new TextView(getContext());
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setText(String.valueOf(labelList.get(i)));
            item.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_light));
            item.setTextSize(10);
            labelListLayout.addView(item);
            // A divider goes only between labels, never after the last one, so three labels get
            // two dividers.
            if (i != labelList.size() - 1) {
                TextView line = new TextView(getContext());
                // A 1.5dp by 2.5dp coloured view serves as the divider, with a 4dp gap on each
                // side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(1.5f), DisplayUtils.dpToPx(2.5f));
                lp.setMargins(DisplayUtils.dpToPx(4.0f), 0, DisplayUtils.dpToPx(4.0f), 0);
                line.setLayoutParams(lp);
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_text_light));
                labelListLayout.addView(line);
            }
        }

    }

    public void setShortIntro(CharSequence content) {
        shortIntro.setText(content);
    }

    public void setShortIntroLines(int lines) {
        shortIntro.setMaxLines(lines);
    }


    public void setTags(CharSequence tagsStr) {
        tags.setText(tagsStr);
        // Also makes the tag line visible; nothing in this class hides it again.
        tags.setVisibility(VISIBLE);
    }

    public void setTags(List<String> tagList) {
        // A null list does nothing, and the tag text and visibility stay as they were.
        if (tagList != null) {
            StringBuilder tagSb = new StringBuilder();
            for (int i = 0; i < tagList.size(); i++) {
                String s = tagList.get(i);
                if (!TextUtils.isEmpty(s)) {
                    tagSb.append(s).append(TAG_SEPARATOR);
                }
            }
            // Every non-empty tag is followed by the separator, so the last separator is trailing
            // and is removed. For example, ["a", "", "b"] builds "a · b · " and becomes "a · b".
            // An empty or all-empty list yields an empty string but still shows the view.
            int lastTagSeparatorPosition = tagSb.lastIndexOf(TAG_SEPARATOR);
            if (lastTagSeparatorPosition > -1) {
                tagSb.delete(lastTagSeparatorPosition, lastTagSeparatorPosition + TAG_SEPARATOR.length());
            }
            setTags(tagSb);
        }
    }

    public void setTitle(CharSequence bookName) {
        title.setText(bookName);
        // Clears rank icons left by setTitleAndRank on a reused view.
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setTitleTextSize(int sp) {
        // The single-argument setTextSize uses sp, unlike the pixel sizes applied in the
        // constructor.
        title.setTextSize(sp);
    }
}
